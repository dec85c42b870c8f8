/*
 * Base task that fetches remote configuration over HTTP when a network is available; subclasses
 * supply the request body and consume the parsed JSON. run sends the request to
 * CollectorConfig.configUrl with a 20 second timeout, and the response callback decodes the bytes
 * as UTF-8 JSON before passing them to onConfigReceived.
 */
package com.iflytek.idata.task;

import android.content.Context;

import com.iflytek.idata.JsonCallback;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.DeviceUtil;
import com.iflytek.idata.util.Logger;

import org.json.JSONObject;

public abstract class OnlineConfigTask implements Runnable {

    protected Context context;
    protected JsonCallback listener;
    protected String configUrl;

    /**
     * Package-private, so only subclasses in this package can call it.
     */
    OnlineConfigTask(Context context, JsonCallback listener, String configUrl) {
        this.context = context;
        this.listener = listener;
        this.configUrl = configUrl;
    }

    @Override
    public void run() {
        requestConfig();
    }

    private void requestConfig() {
        try {
            if (DeviceUtil.isNetworkAvailable(context)) {
                HttpRequest engine = new HttpRequest();
                engine.setTimeout(1000 * 20); // set connection timeout as 20s
                engine.setMethod(0);
                String body = buildRequestBody();
                // The callback is set before request so the response has a handler.
                engine.setCallback(callback);
                engine.request(CollectorConfig.configUrl, body, null);
            } else {
                Logger.d("Collector", "update online config error please check net state");
            }
        } catch (Exception e) {
            Logger.d("Collector", "exception occur while update online config");
        }
    }

    protected abstract String buildRequestBody();

    protected abstract void onConfigReceived(JSONObject configObject);

    HttpRequest.ResponseCallback callback = new HttpRequest.ResponseCallback() {
        @Override
        public void onData(HttpRequest host, byte[] data) {
            // A null body is ignored without logging; a body that is not valid JSON, or an
            // exception from onConfigReceived, goes to onError, which only logs it.
            if (data != null) {
                try {
                    String response = new String(data, "utf-8");
                    JSONObject object = new JSONObject(response);
                    onConfigReceived(object);
                } catch (Exception e) {
                    Logger.d("Collector", "data error");
                    onError(e);
                }
            }
        }

        @Override
        public void onError(Exception error) {
            Logger.c("Collector", "online task error:" + error);
        }
    };
}
