/*
 * Receives a request's JSON result; registerCallback passes one to the engine.
 */
package com.iflytek.idata;

import org.json.JSONObject;

public interface JsonCallback {

    public void onResult(JSONObject result);
}
