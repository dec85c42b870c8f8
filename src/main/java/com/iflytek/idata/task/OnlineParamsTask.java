/*
 * Fetches online parameters by filling the two hooks of OnlineConfigTask. buildRequestBody forms a
 * query of the app id, the stored last_config_time, the type and the source, and onConfigReceived
 * applies the reply. A status of "1" stores the new last_config_time, empties the online-config
 * preferences, refills them from the "params" object and then posts that object to the main thread
 * for the listener. A status of "0" only empties them. Other statuses change nothing, and errors
 * are logged at debug level.
 */
package com.iflytek.idata.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.idata.CollectorStore;
import com.iflytek.idata.JsonCallback;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.DeviceUtil;
import com.iflytek.idata.util.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class OnlineParamsTask extends OnlineConfigTask {

    /**
     * Bound to the main looper, so listener.onResult runs on the UI thread whatever thread
     * delivered the reply.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                JSONObject configJson = (JSONObject) msg.obj;
                listener.onResult(configJson);
            }
            super.handleMessage(msg);
        }
    };

    public OnlineParamsTask(Context context, JsonCallback listener, String configUrl) {
        super(context, listener, configUrl);
    }

    @Override
    protected String buildRequestBody() {
        // Reads 0 when nothing is stored, so a first request looks like
        // "appid=A&time=0&type=<configUrl>&source=daas".
        long lastConfigTime = CollectorStore.getStatePrefs(context).getLong("last_config_time", 0);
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
                try {
                    // An empty or non-numeric value throws here and is caught, so the stored time
                    // stays unchanged while the parameters are still applied.
                    long lastConfigTime = Long.parseLong(configTime);
                    SharedPreferences.Editor statePrefs = CollectorStore.getStatePrefs(context).edit();
                    statePrefs.putLong("last_config_time", lastConfigTime);
                    statePrefs.apply();
                } catch (Exception e) {
                    Logger.warn("Collector", "parse last config time error");
                }
                // A missing "params" throws to the outer catch, which leaves the old preferences
                // in place even though the new time may already be saved.
                String params = configJson.getString("params");
                JSONObject paramsJson = new JSONObject(params);
                SharedPreferences.Editor prefs = CollectorStore.getOnlineConfigPrefs(context).edit();
                // The old keys are removed and written synchronously before any new key is added,
                // so keys absent from this reply do not survive.
                prefs.clear();
                prefs.commit();
                Iterator<String> keys = paramsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value is stored as text, so a numeric 5 is saved as "5".
                    String valueStr = paramsJson.getString(key);
                    prefs.putString(key, valueStr);
                }
                prefs.apply();
                if (listener != null) {
                    // The parsed parameters ride in message.obj to handleMessage.
                    Message message = new Message();
                    message.obj = paramsJson;
                    uiHandler.sendMessage(message);
                }
            } else if ("0".equals(configJson.optString("status"))) {
                SharedPreferences.Editor prefs = CollectorStore.getOnlineConfigPrefs(context).edit();
                prefs.clear();
                prefs.commit();
            }
        } catch (Throwable e) {
            Logger.debug("Collector", "update online config failed", e);
        }
    }
}
