/*
 * Runs one upload on its own thread. It builds a package from cached data with
 * EntityJson.buildCachePackage and reports it through CollectorReporter with the configured header
 * parameters. The log type is "testsalog" in test mode and "salog" otherwise. Only after the
 * report returns does it store last_send_time and clear the caches.
 */
package com.iflytek.idata.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.collector.common.CollectorReporter;
import com.iflytek.idata.CollectorStore;
import com.iflytek.idata.EntityJson;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.Logger;

import org.json.JSONObject;

public class SendTask extends Thread {
    private Context context;

    public SendTask(Context context) {
        // Keeps the application context, so the thread does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        try {
            sendData();
        } catch (Exception e) {
            Logger.warn("Collector", "send data error:" + e);
        }
    }

    /**
     * The lock is this instance, and each SendTask is a new object, so separate tasks are not
     * serialized against each other.
     */
    synchronized void sendData() {
        try {
            JSONObject message = EntityJson.buildCachePackage(context);
            // A null package means nothing is cached, so neither the send time nor the caches
            // change.
            if (message == null) {
                Logger.debug("Collector", "nothing to send");
                return;
            }
            Logger.debug("Collector", "send message " + message);
            String logType = CollectorConfig.testMode ? "testsalog" : "salog";

            CollectorReporter.report(CollectorConfig.headerParams, message, logType);
            // If report throws, these steps are skipped, so the cached data remains for a later
            // package.
            SharedPreferences.Editor editor = CollectorStore.getStatePrefs(context).edit();
            editor.putLong("last_send_time", System.currentTimeMillis());
            editor.apply();
            CollectorStore.clearCaches(context);

        } catch (Throwable throwable) {
            Logger.error("Collector", "send message error", throwable);
        }
    }
}
