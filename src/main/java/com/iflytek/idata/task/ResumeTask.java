/*
 * Starts or continues a session when the app comes to the foreground, using the state preferences
 * that PauseTask also updates. If the gap since the stored end time exceeds
 * CollectorConfig.sessionTimeout, or the encryption flag is set, it records a close entry for the
 * previous session and a boot entry for the new one, writes fresh state and triggers a send.
 * Otherwise it keeps the stored session id and only resets the start markers, leaving the
 * accumulated duration for PauseTask to extend.
 */
package com.iflytek.idata.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.idata.CollectorStore;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.config.EventKeys;
import com.iflytek.idata.entity.CacheItem;
import com.iflytek.idata.entity.SessionInfo;
import com.iflytek.idata.util.DeviceUtil;
import com.iflytek.idata.util.Logger;

import java.text.DecimalFormat;

public class ResumeTask extends Thread {
    private Context context;

    public ResumeTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        try {
            resumeSession();
        } catch (Exception e) {
            Logger.c("Collector", "call onResume error", e);
        }
    }

    private void resumeSession() {
        SharedPreferences sp = CollectorStore.getStatePrefs(context);
        if (sp == null) {
            Logger.c("Collector", "sharedpreferences is null");
            return;
        }
        // Merging runs before the session decision, while the flag is still set; startNewSession
        // clears it afterwards.
        if (CollectorConfig.enableEncryption) {
            CollectorStore.mergeUnfinishedEvents(context);
        }
        if (shouldStartNewSession(sp)) {
            startNewSession(sp);
        } else {
            extendSession(sp);
        }
    }

    private void startNewSession(SharedPreferences sp) {
        CollectorConfig.lastSendTime = System.currentTimeMillis();
        int networkState = sp.getInt("current_index", -1);
        if (!CollectorConfig.enableEncryption) {
            CollectorConfig.appId = DeviceUtil.generateSessionId();
            CollectorConfig.configVersion = 0;
        } else {
            // The flag is consumed here, so only the next resume after it is set forces a new
            // session, and the close record takes CollectorConfig.networkState instead of the
            // stored value.
            CollectorConfig.enableEncryption = false;
            networkState = CollectorConfig.networkState;
        }
        Logger.a("Collector", "Open a new session " + CollectorConfig.appId);
        SessionInfo close = new SessionInfo();
        close.sessionId = sp.getString(EventKeys.sessionId, null);
        // With no stored session id, as on first run, no close record is written.
        if (!TextUtils.isEmpty(close.sessionId)) { // close session info exist
            close.startMillis = sp.getLong(EventKeys.endMillis, -1);
            close.endMillis = sp.getLong(EventKeys.duration, -1);
            close.duration = networkState;
            CollectorStore.addClose(context, close);
        }

        CacheItem boot = new CacheItem(CollectorConfig.appId, CollectorConfig.lastSendTime);
        Location lastLocation = DeviceUtil.getLastLocation(context);
        if (lastLocation != null) {
            // Keeps up to eight decimal places and drops trailing zeros, e.g. 31.8206 stays
            // 31.8206.
            DecimalFormat df = new DecimalFormat("#.########");
            boot.value = df.format(lastLocation.getLatitude());
            boot.tag = df.format(lastLocation.getLongitude());
        }
        CollectorStore.addBoot(context, boot);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(EventKeys.sessionId, CollectorConfig.appId);
        editor.putLong(EventKeys.startMillis, CollectorConfig.lastSendTime);
        editor.putLong(EventKeys.endMillis, CollectorConfig.lastSendTime);
        long current = SystemClock.elapsedRealtime();
        editor.putLong(EventKeys.localStartMillis, current);
        editor.putLong(EventKeys.duration, 0);
        // Read back under "current_index" at the next new session for the close record.
        editor.putInt("current_index", CollectorConfig.configVersion);
        editor.apply();

        // Triggered only for a new session; extending a session sends nothing.
        new SendTask(context).sendData();
    }

    private void extendSession(SharedPreferences sp) {
        long current = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(EventKeys.startMillis, current);
        editor.putLong(EventKeys.endMillis, current);
        long localCurrent = SystemClock.elapsedRealtime();
        editor.putLong(EventKeys.localStartMillis, localCurrent);
        editor.apply();

        // Read back from preferences because an extended session keeps the id stored when it
        // began.
        CollectorConfig.appId = sp.getString(EventKeys.sessionId, null);
        Logger.a("Collector", "Extend current session: " + CollectorConfig.appId);
    }

    private boolean shouldStartNewSession(SharedPreferences sp) {
        long current = System.currentTimeMillis();
        if (CollectorConfig.enableEncryption) {
            CollectorConfig.lastConfigTime = current;
            return true;
        }
        if (CollectorConfig.debugMode) {
            return false;
        }
        // A missing end time reads as -1, so the gap is huge and a new session starts; with a
        // 60000 ms timeout, last end 1000000 and now 1070000, the gap of 70000 also starts one.
        long lastActive = sp.getLong(EventKeys.endMillis, -1);
        return (current - lastActive) > CollectorConfig.sessionTimeout;
    }
}
