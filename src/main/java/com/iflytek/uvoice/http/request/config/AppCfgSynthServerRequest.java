/*
 * Builds the "app_cfg_synth_server" request that sends a province name, and names the result and
 * parser for the reply. The parameter is fixed at construction.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.ProtocolRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.config.AppCfgSynthServerParser;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

/**
 * Description:合成地址配置
 */
public class AppCfgSynthServerRequest extends ProtocolRequest {
    public AppCfgSynthServerRequest(ResultCallback callback, String provinceName) {
        // The parameters are built by a static helper before super(...) and handed to
        // ProtocolRequest once.
        super(callback, "app_cfg_synth_server", generateParams(provinceName));
    }

    private static ProtocolParams generateParams(String provinceName) {
        ProtocolParams params = new ProtocolParams();
        // The province name is the only parameter and is passed on exactly as the caller gave it.
        params.addStringParam("province_name", provinceName);
        return params;
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new App_cfg_synth_serverResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        return new AppCfgSynthServerParser();
    }
}
