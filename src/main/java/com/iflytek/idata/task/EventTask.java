/*
 * Runnable that stamps an event with the current session id and times, then dispatches it on its
 * type: 0 stores it through CollectorStore, 1 starts timing via EventTimer.beginEvent, 2 ends
 * timing via EventTimer.endEvent. Any other type, an invalid event or an empty session id does
 * nothing.
 */
package com.iflytek.idata.task;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.idata.CollectorStore;
import com.iflytek.idata.EventTimer;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.util.Logger;

public class EventTask implements Runnable {
    private Context context;
    private EventEntity event;
    private int type = -1;

    public EventTask(Context context, EventEntity event, int type) {
        this.context = context;
        this.type = type;
        // Stamped at construction on the caller's thread, so the values reflect when the task was
        // created, not when it runs.
        event.name = CollectorConfig.appId;
        event.startTime = System.currentTimeMillis();
        event.endTime = SystemClock.elapsedRealtime();
        this.event = event;
    }

    @Override
    public void run() {
        try {
            if (!event.isValid()) {
                return;
            }
            if (TextUtils.isEmpty(CollectorConfig.appId)) {
                Logger.c("Collector", "event sid is null!");
                return;
            }
            switch (type) {
                case 0:
                    sendEvent();
                    break;
                case 1:
                    reportSync();
                    break;
                case 2:
                    reportAsync();
                    break;
                default:
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown.
            Logger.d("Collector", "call onEvent error:" + e);
        }
    }

    private void sendEvent() {
        // When a user is bound the user id replaces the event's session id; a logout account event
        // is still tagged with that id before the binding is cleared for later events.
        if (CollectorConfig.userBound && !TextUtils.isEmpty(CollectorConfig.userId)) {
            event.sessionId = CollectorConfig.userId;
            if ("account".equals(event.eventType) && "user_logout".equals(event.eventId)) {
                CollectorConfig.userId = null;
                CollectorConfig.userBound = false;
            }
        }
        CollectorStore.addEvent(context, event);
    }

    private void reportSync() {
        EventTimer.beginEvent(event);
    }

    private void reportAsync() {
        EventTimer.endEvent(context, event);
    }
}
