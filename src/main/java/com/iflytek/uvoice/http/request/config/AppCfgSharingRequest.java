/*
 * Builds the "app_cfg_sharing" request for one content type and names the result and parser that
 * decode the reply. Its parameter is fixed at construction.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.ProtocolRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.config.AppCfgSharingParser;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;

/**
 * Description: 参数配置
 */
public class AppCfgSharingRequest extends ProtocolRequest {
    /**
     * A public copy of the value sent as "content_type". Changing it later does not change the
     * parameters already handed to ProtocolRequest.
     */
    public int contentType;

    public AppCfgSharingRequest(ResultCallback callback, int contentType) {
        // The parameters come from a static helper, because instance code cannot run before
        // super(...).
        super(callback, "app_cfg_sharing", generateParams(contentType));
        this.contentType = contentType;
    }

    private static ProtocolParams generateParams(int contentType) {
        ProtocolParams params = new ProtocolParams();
        params.addIntParam("content_type", contentType);
        return params;
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new App_cfg_sharingResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        return new AppCfgSharingParser();
    }
}
