package com.iflytek.collector.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.collector.common.FileCacheUtils;
import com.iflytek.collector.common.config.CollectorSettings;
import com.iflytek.collector.common.util.CommonUtils;
import com.iflytek.collector.common.util.Logger;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads one cache file: its records are posted as JSON
 * {"appid", "channel", "device_id", "type", "logs": [...]} to CollectorSettings.serverUrl, with
 * the extra params (and the report's params) as headers (the property "collector.server.url", when
 * set, takes the place of the server url). The file is deleted once the server
 * answers 2xx, and the time is kept as "last_upload_time_" + type; otherwise it stays for the next
 * scan.
 */
public class FileUploadTask implements Runnable {

    private final Context context;
    private final File file;
    private final String type;
    private final Map<String, String> params;

    public FileUploadTask(Context context, File file, String type) {
        this(context, file, type, null);
    }

    public FileUploadTask(Context context, File file, String type, Map<String, String> params) {
        this.context = context;
        this.file = file;
        this.type = type;
        this.params = params;
    }

    @Override
    public void run() {
        String serverUrl = System.getProperty("collector.server.url", CollectorSettings.serverUrl);
        if (TextUtils.isEmpty(serverUrl)) {
            Logger.debug("Collector", "no server url, keep cache");
            return;
        }
        JSONArray logs = FileCacheUtils.readJsonArray(file.getPath());
        if (logs == null) {
            // empty; an unreadable file has been deleted by readJsonArray
            if (file.exists() && file.length() <= 1) {
                file.delete();
            }
            return;
        }
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            JSONObject body = new JSONObject();
            body.put("appid", CommonUtils.getAppId(context));
            body.put("channel", CollectorSettings.channel);
            body.put("device_id", CollectorSettings.deviceId);
            body.put("type", type);
            body.put("logs", logs);
            byte[] data = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            addHeaders(conn, CollectorSettings.extraParams);
            addHeaders(conn, params);
            conn.setFixedLengthStreamingMode(data.length);
            out = conn.getOutputStream();
            out.write(data);
            out.flush();
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                file.delete();
                FileCacheUtils.putLongPref(context, "last_upload_time_" + type, System.currentTimeMillis());
                Logger.debug("Collector", "upload ok: " + file);
            } else {
                Logger.info("Collector", "upload failed, http " + code);
            }
        } catch (Throwable e) {
            Logger.error("Collector", "upload error", e);
        } finally {
            CommonUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void addHeaders(HttpURLConnection conn, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
        }
    }
}
