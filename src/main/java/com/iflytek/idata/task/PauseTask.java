/*
 * Closes the foreground interval started by ResumeTask: it reads the stored session state, adds
 * the time since resume to the session's accumulated duration, optionally records a page event,
 * and clears the resume markers. It writes endMillis, which ResumeTask later compares against the
 * session timeout to choose between extending and starting a session.
 */
package com.iflytek.idata.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.idata.CollectorStore;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.config.EventKeys;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.util.Logger;

public class PauseTask extends Thread {
    private Context context;

    public PauseTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        try {
            savePause();
        } catch (Exception e) {
            Logger.c("Collector", "call onPause error", e);
        }
    }

    public void savePause() {
        SharedPreferences sp = CollectorStore.getStatePrefs(context);
        if (sp == null) {
            Logger.c("Collector", "sharedpreferences is null");
            return;
        }
        CollectorConfig.appId = sp.getString(EventKeys.sessionId, null);
        long sessionStart = sp.getLong(EventKeys.startMillis, -1);
        long localStartMillis = sp.getLong(EventKeys.localStartMillis, -1);
        // The -1 defaults mean ResumeTask stored no start or a previous pause already cleared it,
        // so a pause without a matching resume changes nothing.
        if (localStartMillis == -1 || sessionStart == -1 || TextUtils.isEmpty(CollectorConfig.appId)) {
            Logger.c("Collector", "onPause called before onResume");
            return;
        }
        long current = SystemClock.elapsedRealtime();
        // Elapsed realtime on both sides keeps wall-clock changes out; e.g. stored duration 30000,
        // resume at 100000 and now 112000 give 12000 for this interval and 42000 in total.
        long singleTimeUse = current - localStartMillis;
        long timeUse = sp.getLong(EventKeys.duration, 0) + singleTimeUse;
        if (CollectorConfig.debugMode) {
            timeUse = System.currentTimeMillis() - CollectorConfig.lastConfigTime;
        }
        if (CollectorConfig.enableSessionTracking) {
            sendPageEvent(sessionStart, singleTimeUse);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(EventKeys.duration, timeUse);
        // Resetting the markers to -1 makes a second pause before the next resume stop at the
        // check above.
        editor.putLong(EventKeys.startMillis, -1);
        editor.putLong(EventKeys.localStartMillis, -1);
        editor.putLong(EventKeys.endMillis, System.currentTimeMillis());
        editor.apply();
    }

    private void sendPageEvent(long sessionStart, long singleTimeUse) {
        EventEntity pageEvent = new EventEntity(CollectorConfig.channel);
        pageEvent.name = CollectorConfig.appId;
        pageEvent.duration = singleTimeUse;
        pageEvent.eventType = "page";
        pageEvent.startTime = sessionStart;

        if (CollectorConfig.userBound && !TextUtils.isEmpty(CollectorConfig.userId)) {
            pageEvent.sessionId = CollectorConfig.userId;
        }
        CollectorStore.addEvent(context, pageEvent);
    }
}
