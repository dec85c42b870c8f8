/*
 * Fetches system settings by filling the two hooks of OnlineConfigTask, keyed on its own
 * last_sys_config_update_time. A status of "1" stores the new time and rewrites the system-config
 * preferences with only five known keys taken from "params". A status of "0" empties those
 * preferences. Any other status changes nothing there. Unless an exception escapes,
 * last_check_time is then stamped with the current time whatever the status was.
 */
package com.iflytek.idata.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iflytek.idata.CollectorStore;
import com.iflytek.idata.JsonCallback;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.DeviceUtil;
import com.iflytek.idata.util.Logger;

import org.json.JSONObject;

public class SysConfigTask extends OnlineConfigTask {
    public SysConfigTask(Context context, JsonCallback listener, String configUrl) {
        super(context, listener, configUrl);
    }

    @Override
    protected String buildRequestBody() {
        // Reads 0 when nothing is stored, so the first request sends time=0.
        long lastConfigTime = CollectorStore.getStatePrefs(context).getLong("last_sys_config_update_time", 0);
        StringBuilder builder = new StringBuilder();
        builder.append("appid=").append(DeviceUtil.getAppId(context))
                .append("&time=").append(lastConfigTime)
                .append("&type=").append(configUrl)
                .append("&source=").append(CollectorConfig.source);
        return builder.toString();
    }

    @Override
    protected void onConfigReceived(JSONObject configJson) {
        try {
            if ("1".equals(configJson.optString("status"))) {
                String configTime = configJson.optString("last_config_time");
                // The parse runs inside putLong, so an empty or non-numeric time stores nothing
                // and only logs a warning.
                try {
                    SharedPreferences.Editor statePrefs = CollectorStore.getStatePrefs(context).edit();
                    statePrefs.putLong("last_sys_config_update_time", Long.parseLong(configTime));
                    statePrefs.apply();
                } catch (Exception e) {
                    Logger.warn("Collector", "parse last config time error");
                }
                // A missing "params" throws to the outer catch, which skips the rewrite and the
                // last_check_time stamp.
                String params = configJson.getString("params");
                JSONObject paramsJson = new JSONObject(params);

                SharedPreferences.Editor prefs = CollectorStore.getSystemConfigPrefs(context).edit();
                // Android applies a clear before the puts in the same editor, so keys missing from
                // the reply or failing to parse are removed rather than kept from the previous
                // config.
                prefs.clear();

                // optString gives "" for a missing key, which is skipped; "8192" is stored as the
                // long 8192, while "abc" only logs a warning and leaves the key out.
                String cacheSize = paramsJson.optString("max_cache_size");
                try {
                    if (!TextUtils.isEmpty(cacheSize)) {
                        prefs.putLong("max_cache_size", Long.parseLong(cacheSize));
                    }
                } catch (Exception e) {
                    Logger.warn("Collector", "parse max cache size error");
                }

                // Parsed the same way as max_cache_size.
                String sessionInterval = paramsJson.optString("session_restart_interval");
                try {
                    if (!TextUtils.isEmpty(sessionInterval)) {
                        prefs.putLong("session_restart_interval", Long.parseLong(sessionInterval));
                    }
                } catch (Exception e) {
                    Logger.warn("Collector", "parse session restart interval error");
                }

                // Parsed the same way as max_cache_size.
                String sendInterval = paramsJson.optString("send_interval");
                try {
                    if (!TextUtils.isEmpty(sendInterval)) {
                        prefs.putLong("send_interval", Long.parseLong(sendInterval));
                    }
                } catch (Exception e) {
                    Logger.warn("Collector", "parse send interval error");
                }

                // Stored as raw text; a nested JSON object arrives as its JSON string.
                String headerParams = paramsJson.optString("header_params");
                if (!TextUtils.isEmpty(headerParams)) {
                    prefs.putString("header_params", headerParams);
                }

                String sendEvents = paramsJson.optString("send_events");
                if (!TextUtils.isEmpty(sendEvents)) {
                    prefs.putString("send_events", sendEvents);
                }
                prefs.apply();
            } else if ("0".equals(configJson.optString("status"))) {
                SharedPreferences.Editor systemConfigPrefs = CollectorStore.getSystemConfigPrefs(context).edit();
                systemConfigPrefs.clear();
                systemConfigPrefs.apply();
            }
            // Reached for every status, including unknown ones, so the check time moves forward
            // even when nothing was stored.
            long currentTime = System.currentTimeMillis();
            SharedPreferences.Editor statePrefs = CollectorStore.getStatePrefs(context).edit();
            statePrefs.putLong("last_check_time", currentTime);
            statePrefs.apply();
        } catch (Exception e) {
            // Errors go to standard error here, not through Logger.
            e.printStackTrace();
        }

    }
}
