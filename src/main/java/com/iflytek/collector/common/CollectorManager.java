/*
 * Runs the collector in the background: submit queues each report on a single-thread executor, and
 * a network broadcast receiver triggers scans that upload cached log files. init starts a handler
 * thread. A connectivity change posts message 2 at once, and a Wi-Fi connection posts message 3
 * three seconds later; either one starts a scan if the network is available. A scan runs on its
 * own thread and walks one directory per log type under the app files directory, handing each file
 * to FileUploadTask. Large files upload on the scan thread and small ones go through the report
 * executor. submit uses the context stored by init.
 */
package com.iflytek.collector.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.collector.common.config.CollectorSettings;
import com.iflytek.collector.common.task.FileUploadTask;
import com.iflytek.collector.common.task.ReportTask;
import com.iflytek.collector.common.util.CommonUtils;
import com.iflytek.collector.common.util.Logger;
import com.iflytek.collector.common.util.NetworkUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CollectorManager {

    private Context context;

    private Handler handler;

    /**
     * Volatile so that the double-checked getInstance publishes a fully built instance.
     */
    private volatile static CollectorManager instance;

    /**
     * One worker thread runs ReportTask and small FileUploadTask jobs one after another in
     * submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private volatile boolean receiverRegistered;
    /**
     * Set before a scan thread starts and cleared when it ends, so network messages that arrive
     * during a scan are dropped rather than starting a second one.
     */
    private volatile boolean scanning;


    /**
     * Subdirectory names under the files directory that each scan visits, in this order.
     */
    private final static String[] logTypes = new String[]{
            "freelog",
            "testfreelog",
            "salog",
            "testsalog",
    };

    private CollectorManager() {

    }

    /**
     * The handler must exist before the receiver is registered, because the receiver posts to it
     * directly.
     */
    void init(Context context) {
        this.context = context;

        HandlerThread handlerThread = new HandlerThread("Iflytek_Collector");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }

                // Message 1 sets up the device-info proxy; 2 and 3 start a scan only when the
                // network is available.
                switch (msg.what) {
                    case 1:
                        initDeviceInfoProxy();
                        break;
                    case 2:
                    case 3:
                        if (NetworkUtils.isNetworkAvailable(CollectorManager.this.context)) {
                            Logger.info("Collector", "network is available");
                            startScan();
                        }
                        break;
                    default:
                        break;
                }

            }
        };


        //注册网络变化广播
        registerNetworkReceiver(this.context);

        Message message = handler.obtainMessage(1);
        // Device-info setup runs on the handler thread five seconds after init.
        handler.sendMessageDelayed(message, 5000); // 延迟5秒

    }

    /**
     * Looks up DeviceInfoProxy by class name and calls getProxy and setAppId through reflection;
     * any Throwable, such as the class being absent, is logged and ignored.
     */
    private void initDeviceInfoProxy() {
        if (CollectorSettings.debug) {
            return;
        }

        try {
            Class<?> clz = Class.forName("com.iflytek.collector.light.proxy.DeviceInfoProxy");
            Method method = clz.getMethod("getProxy", Context.class);
            Object object = method.invoke(null, context);
            clz.getMethod("setAppId", String.class).invoke(object, CommonUtils.getAppId(context));
        } catch (Throwable e) {
            Logger.error("Collector", "exec iData extension error: " + e.toString());
        }
    }

    private void startScan() {

        // startScan is only called from the handler thread, so no other caller can run between
        // this check and the assignment below.
        if (scanning) {
            Logger.info("Collector", "is scanning now, return");
            return;
        }

        scanning = true;
        new Thread() {
            @Override
            public void run() {
                scanDirectory(context.getFilesDir().getPath());
                // Cleared only after every log-type directory has been processed.
                scanning = false;
            }
        }.start();
    }


    public static CollectorManager getInstance() {
        if (instance == null) {
            synchronized (CollectorManager.class) {
                if (instance == null) {
                    instance = new CollectorManager();
                }
            }
        }

        return instance;
    }

    public void submit(Map<String, String> params, JSONObject body, String actionsId) {
        executor.execute(new ReportTask(context, params, body, actionsId));
    }

    /**
     * receiverRegistered prevents a second receiver if init runs again; the application-context
     * fallback applies only when no context is stored yet.
     */
    private void registerNetworkReceiver(Context context) {
        if (context != null && !receiverRegistered) {

            if (this.context == null) {
                this.context = context.getApplicationContext();
            }

            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            this.context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleNetworkChange(intent);
                }
            }, intentFilter);

            receiverRegistered = true;
            Logger.debug("Collector", "receiver register success.");
        }

    }


    /**
     * Runs on the main thread because the receiver is registered without a handler; it only posts
     * messages, so the scan work stays on other threads.
     */
    private void handleNetworkChange(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Logger.debug("Collector", "network state change.");
            Message msg = handler.obtainMessage(2);
            handler.sendMessage(msg);
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (parcelableExtra != null && parcelableExtra instanceof NetworkInfo) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                if (networkInfo.isConnected()) {
                    Logger.info("Collector", " wifi is connected");

                    // wifi连上3秒后再处理
                    handler.removeMessages(3);
                    // Because any pending message 3 was just removed, a burst of Wi-Fi connect
                    // broadcasts leads to a single scan three seconds after the last one.
                    Message message2 = handler.obtainMessage(3);
                    handler.sendMessageDelayed(message2, 3000);
                }
            }
        }
    }

    /**
     * 依次扫描各类日志目录并发送其中的缓存文件
     */

    private void scanDirectory(String path) {

        // path is the files directory, so each type maps to filesDir/type, the same layout
        // nextCacheFilePath builds from an actionsId.
        for (String type : logTypes) {
            sendDirectory(type, new File(path + "/" + type));
        }
    }

    private void sendFile(File file, String type) {
        // Files above sendThresholdSize upload on the scan thread itself; the rest are queued
        // behind pending reports, including a file exactly at the threshold.
        if (file.length() > CollectorSettings.sendThresholdSize) {
            new FileUploadTask(context, file, type).run();
        } else {
            executor.execute(new FileUploadTask(context, file, type));
        }
    }

    private void sendDirectory(String name, File directory) {
        if (!directory.exists()) {
            return;
        }

        File[] files = FileCacheUtils.listDirectoryFiles(directory);
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.exists() && f.isFile()) {
                    // The network is checked again before each file; if it is lost, the method
                    // returns and leaves the directory in place.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Logger.info("Collector", "network is invalid, stop send");
                        return;
                    }

                    sendFile(f, name);
                    SystemClock.sleep(200);
                }
            }
        }
        // File.delete removes a directory only when it is empty, so a directory that still holds
        // files stays until a later scan.
        directory.delete();
    }
}
