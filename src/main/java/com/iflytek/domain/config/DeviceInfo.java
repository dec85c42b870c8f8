/*
 * Gathers device and app identification into one lazily created shared instance: OS and app
 * version, channel, debug flag, a generated unique id, a build description, MAC-based deviceId,
 * Android id, and telephony IMEI and IMSI. init() fills these once, unless forced, and only with a
 * non-null context. getNetType and getCarrierName use the stored context, so they depend on init()
 * having run. getOsName reads the manufacturer back out of the build description.
 */
package com.iflytek.domain.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.iflytek.common.system.NetworkUtils;
import com.iflytek.common.system.PhoneInfoMgr;
import com.iflytek.common.util.DeviceUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;

import java.lang.reflect.Field;

public class DeviceInfo {

    private static DeviceInfo instance;

    private Context context;

    public String deviceId; // macId
    public String uniqueId;

    public String buildInfo; // 设备描述
    public String imei; // imei
    public String imsi; // imsi
    public String androidId; // android id
    public String osVersion; // 系统版本
    public String appVersion; // app 版本
    public String channel; // 下载渠道编号
    public boolean debugMode; // 调试模式

    /**
     * Becomes true only when init() receives a non-null context.
     */
    private boolean initialized = false;

    public DeviceInfo() {
        initialized = false;
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public void init(Context context, boolean force, String version, boolean isDebugMode, String channel) {
        try {
            // Later calls are ignored after a successful init unless force is true.
            if (!initialized || force) {
                if (context != null) {
                    // The flag is set before the values are gathered, so an exception part way
                    // leaves it true with some fields filled; the exception is only printed.
                    initialized = true;
                    this.context = context;
                    osVersion = Build.VERSION.RELEASE;
                    this.appVersion = version;
                    this.debugMode = isDebugMode;
                    LogUtil.error("cyli8","赋值version="+appVersion);
                    this.channel = channel;
                    uniqueId = DeviceUtils.generateId();
                    StringBuilder sb = new StringBuilder();
                    // Format is "MANUFACTURER|MODEL|PRODUCT|ANDROID<release>", for example release
                    // "10" ends in "|ANDROID10"; unreadable fields become empty strings.
                    buildInfo = sb.append(getBuildField("MANUFACTURER")).append("|").append(getBuildField("MODEL")).append("|")
                            .append(getBuildField("PRODUCT")).append("|").append("ANDROID").append(Build.VERSION.RELEASE).toString();

                    deviceId = PhoneInfoMgr.getMacAddress(this.context);

                    // Reads the ANDROID_ID setting through Settings.System with the
                    // Settings.Secure key name.
                    androidId = Settings.System.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    loadTelephonyInfo(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"MissingPermission","HardwareIds"})
    public void loadTelephonyInfo(Context context){
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return;
            }
            // Any exception here, such as a SecurityException when the phone-state permission is
            // missing, is caught and leaves imei and imsi unchanged.
            imei = manager.getDeviceId();
            imsi = manager.getSubscriberId();
            LogUtil.debug("cyli8","获取到Imei："+imei+"  imsi:"+imsi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUniqueId() {
        if (uniqueId == null) {
            // Generates the id lazily when init() never ran.
            uniqueId = DeviceUtils.generateId();
        }
        return uniqueId;
    }

    /**
     * 获取一个键值
     */
    private static String getBuildField(String name) {
        try {
            // Reads a public static Build field by name through reflection; any failure returns an
            // empty string.
            Field field = Build.class.getField(name);
            Build o = new Build();
            if (field != null) {
                return field.get(o).toString();
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }


    public int getNetType() {
        // Uses the context stored by init(), which is null until init() has succeeded.
        return NetworkUtils.getNetType(context);
    }

    // 获取运营商名称
    public String getCarrierName() {
        return NetworkUtils.getOperatorName(context);
    }

    public String getOsName() {
        String uuid = "Android";
        if (StringUtils.isNotEmpty(buildInfo)) {
            // Example: "Maker|Model|Prod|ANDROID10" yields "Maker"; an empty buildInfo or empty
            // first part falls back to "Android".
            String[] vals = buildInfo.split("[|]");
            if (vals != null && vals.length >= 2 && StringUtils.isNotEmpty(vals[0])) {
                uuid = vals[0];
            }
        }
        return uuid;
    }


}
