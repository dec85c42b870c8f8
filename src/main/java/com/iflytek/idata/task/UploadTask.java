/*
 * Runnable that stores a LogEntity through CollectorStore.addError on whichever thread runs it,
 * logging rather than rethrowing any exception.
 */
package com.iflytek.idata.task;

import android.content.Context;

import com.iflytek.idata.CollectorStore;
import com.iflytek.idata.entity.LogEntity;
import com.iflytek.idata.util.Logger;

public class UploadTask implements Runnable {
    private LogEntity event;
    private Context context;

    public UploadTask(Context context, LogEntity event) {
        this.context = context;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            upload();
        } catch (Exception e) {
            Logger.d("Collector", "call onError error:" + e);
        }
    }

    private void upload() {
        CollectorStore.addError(context, event);
    }
}
