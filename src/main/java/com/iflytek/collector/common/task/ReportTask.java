package com.iflytek.collector.common.task;

import android.content.Context;

import com.iflytek.collector.common.FileCacheUtils;
import com.iflytek.collector.common.util.Logger;
import com.iflytek.collector.common.util.NetworkUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Caches one log record in its type's current cache file (",{record}" appended; a full file
 * passes the record to the next index). A file that is full after the write is uploaded at once
 * when the network is there; the rest waits for the collector's scan.
 */
public class ReportTask implements Runnable {

    private final Context context;
    private final Map<String, String> params;
    private final JSONObject body;
    private final String actionsId;

    public ReportTask(Context context, Map<String, String> params, JSONObject body, String actionsId) {
        this.context = context;
        this.params = params;
        this.body = body;
        this.actionsId = actionsId;
    }

    @Override
    public void run() {
        if (context == null || body == null || actionsId == null) {
            Logger.error("Collector", "collector not initialized or nothing to report");
            return;
        }
        String record = "," + body.toString();
        String path = FileCacheUtils.nextCacheFilePath(context, actionsId);
        if (FileCacheUtils.isSendable(path)) {
            path = FileCacheUtils.writeToNextFile(path, record);
        } else {
            FileCacheUtils.writeFile(path, record, true);
        }
        if (FileCacheUtils.isSendable(path) && NetworkUtils.isNetworkAvailable(context)) {
            new FileUploadTask(context, new File(path), actionsId, params).run();
        }
    }
}
