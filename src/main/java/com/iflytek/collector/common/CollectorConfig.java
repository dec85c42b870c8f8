/*
 * Static entry point of the log collector: init and report forward to the CollectorManager
 * singleton, and the setters write the static CollectorSettings fields that the manager and its
 * tasks read. Setters that take strings ignore null or empty values and keep the earlier setting.
 */
package com.iflytek.collector.common;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.collector.common.config.CollectorSettings;
import com.iflytek.collector.common.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class CollectorConfig {

    /**
     * 初始化采集模块，需要保证只调用一次
     */
    public static void init(Context context) {
        CollectorManager.getInstance().init(context);
    }

    /**
     * 是否打印debug日志
     */
    public static void setDebug(boolean isDebug) {
        Logger.setDebug(isDebug);
        // Debug mode also makes the manager skip its reflective device-info setup.
        CollectorSettings.debug = isDebug;
    }

    /**
     * 上报日志
     */
    public static void report(Map<String, String> params, JSONObject body, String actionsId) {
        CollectorManager.getInstance().submit(params, body, actionsId);
    }

    /**
     * 设置appId
     */
    public static void setAppId(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            CollectorSettings.appId = appId;
        }
    }

    /**
     * 设置渠道
     */
    public static void setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            CollectorSettings.channel = channel;
        }
    }

    /**
     * 设置服务器地址
     */
    public static void setServerUrl(String serverUrl) {
        if (!TextUtils.isEmpty(serverUrl)) {
            CollectorSettings.serverUrl = serverUrl;
        }
    }

    /**
     * 设置日志缓存大小
     */
    public static void setCacheSize(int size) {
        // Integer arithmetic: size 10 gives 1024 × 10 / 20 = 512, and size 1 gives 51.
        // nextCacheFilePath deletes the oldest cache file once the newest and oldest indexes
        // differ by this count.
        CollectorSettings.maxCacheFileCount = 1024 * size / 20;
    }


    /**
     * 设置额外参数
     */
    public static void setExtraParams(Map<String, String> extraParams) {
        // Unlike the string setters, this stores a null map as given.
        CollectorSettings.extraParams = extraParams;
    }

    /**
     * 设置设备ID
     */
    public static void setDeviceId(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            CollectorSettings.deviceId = deviceId;
        }
    }
}
