/*
 * Reads SIM and network identity. One lazily created instance wraps the TelephonyManager and turns
 * the SIM operator code into a carrier enum. Static methods find a MAC address, first from the
 * Wi-Fi service and otherwise from the interface that owns the first address that is neither
 * loopback nor link-local.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 *
 * 获取手机信息帮助类（电话android.permission.READ_PHONE_STATE，网络android.permission
 * .ACCESS_WIFI_STATE ）
 *
 */
public class PhoneInfoMgr {
    /**
     * 手机的卡类型
     *
     */
    public enum SimCardType {
        UNKNOWN, SIM, UIM, USIM;
    }

    /* singleton instance */
    private static volatile PhoneInfoMgr instance = null;

    /**
     * Guards creation of the instance in getInstance; the volatile field together with the second
     * null check inside the lock ensure that concurrent first calls build only one instance.
     */
    private static Object lock = new Object();

    private TelephonyManager telephonyManager;

    /**
     * 取运营商tipe
     *
     */
    public enum SimType {
        China_Mobile, China_Unicom, China_Telecom, Unknown;
    }

    private PhoneInfoMgr(Context context) {
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 得到用户手机信息管理者（单例）
     *
     * @param c 上下文
     * @return 管理者
     */
    public static PhoneInfoMgr getInstance(Context c) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The application context is stored rather than the caller's, so the instance
                    // does not hold on to a passed Activity or Service.
                    instance = new PhoneInfoMgr(c.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 取sim卡运营商code
     *
     * @return sim卡运营商code
     */
    public String getSimOperator() {
        String code = telephonyManager.getSimOperator();
        return code;
    }

    /**
     * 取MnC码
     *
     * @return MnC码("China_Mobile":00,02; "China_Unicom":01; "China_Telecom":03,05)
     */
    public String getMnc() {
        String opCode = getSimOperator();
        // The operator code is the three-digit country code followed by the network code, so
        // characters 3 and 4 are taken: "46002" gives "02". Null codes and codes shorter than five
        // characters give null.
        if (opCode != null && opCode.length() >= 5) {
            return opCode.substring(3, 5);
        }
        return null;
    }

    /**
     * 取sim卡运营商
     *
     * @return sim卡运营商("China_Mobile","China_Unicom","China_Telecom")
     */
    public SimType getSimType() {
        String mnc = getMnc();
        // A null network code, or one not listed below, maps to Unknown: for example "02" maps to
        // China_Mobile and "04" to Unknown.
        if (mnc != null) {
            if (mnc.equals("00") || mnc.equals("02")) {
                return SimType.China_Mobile;
            } else if (mnc.equals("01")) {
                return SimType.China_Unicom;
            } else if (mnc.equals("03") || mnc.equals("05")) {
                return SimType.China_Telecom;
            }
        }
        return SimType.Unknown;
    }

    private String cachedMacAddress = null;
    private String cachedLocalIp = null;

    /**
     * 获取手机MacAddress。
     *
     * @param context 上下文
     * @return mac地址
     */
    public static String getMacAddress(Context context) {
        // Falls back to getLocalMacAddress when the Wi-Fi MAC is null or empty.
        String macAddress = getWifiMacAddress(context);
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = getLocalMacAddress();
        }
        return macAddress;
    }

    /**
     * Get MAC address for WiFi interface
     *
     * @param context application context
     */
    public static String getWifiMacAddress(Context context) {
        // Returns null when the Wi-Fi service or its connection info is unavailable, which sends
        // getMacAddress on to the interface lookup.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null == wifiMgr) {
            return null;
        }
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (null != wifiInfo) {
            return wifiInfo.getMacAddress();
        }
        return null;
    }

    /**
     * Returns the hex hardware address of the interface owning the first non-loopback address.
     * Any exception along the way leaves the empty string.
     */
    public static String getLocalMacAddress() {
        String macAddress = "";
        try {
            // Resolves the textual address from findLocalIpAddress back to an InetAddress to find
            // the interface that owns it. A null interface or a null hardware address raises an
            // exception that ends in the catch.
            InetAddress localAddress = InetAddress.getByName(findLocalIpAddress());
            NetworkInterface ni = NetworkInterface.getByInetAddress(localAddress);
            byte[] mac = ni.getHardwareAddress();
            macAddress = bytesToHex(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Renders each byte as two lowercase hex digits with no separators. Masking with 0xff keeps
     * negative bytes unsigned, so -1 gives "ff"; 10 gives "a", which is padded to "0a".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length);
        String temp = null;
        for (int i = 0; i < bytes.length; i++) {
            temp = Integer.toHexString(0xff & bytes[i]);
            if (temp.length() == 1) {
                sb.append("0").append(temp);
            } else {
                sb.append(temp);
            }
        }
        return String.valueOf(sb);
    }

    /**
     * Walks the interfaces and their addresses in enumeration order and returns the first address
     * that is neither loopback nor link-local, which may be IPv4 or IPv6. A SocketException or no
     * match gives null.
     */
    private static String findLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && !ip.isLinkLocalAddress()) {
                        return ip.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return null;
    }
}
