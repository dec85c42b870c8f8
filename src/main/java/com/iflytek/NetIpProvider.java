package com.iflytek;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 取本机网络IP（第一个非回环的IPv4地址），在io线程查询，主线程回调
 */
public class NetIpProvider {
    private static NetIpProvider instance;

    public static synchronized NetIpProvider getInstance() {
        if (instance == null) {
            instance = new NetIpProvider();
        }
        return instance;
    }

    public static Observable<String> fetchIp() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return findIp();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Disposable subscribe(Consumer<String> onIp, Consumer<Throwable> onError) {
        return fetchIp().subscribe(onIp, onError);
    }

    public Disposable fetch(Consumer<String> onIp, Consumer<Throwable> onError) {
        return subscribe(onIp, onError);
    }

    static String findIp() throws SocketException {
        Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
        while (nis != null && nis.hasMoreElements()) {
            NetworkInterface ni = nis.nextElement();
            if (!ni.isUp() || ni.isLoopback()) {
                continue;
            }
            Enumeration<InetAddress> addresses = ni.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        throw new SocketException("no network address");
    }
}
