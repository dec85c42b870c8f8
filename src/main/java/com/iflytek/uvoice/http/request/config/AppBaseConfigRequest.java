/*
 * Builds the authorized "app_base_config" request, which sends a shortened app version, and names
 * the result and parser for the reply. The version is trimmed once in the constructor and stored,
 * so getRequestData only serializes it.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.config.AppBaseConfigParser;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

/**
 * Description: APP相关基础配置
 */
public class AppBaseConfigRequest extends AuthorizedRequest {
    private String appVersion;

    /**
     * @param appVersion the last dot-separated part is dropped before sending
     */
    public AppBaseConfigRequest(ResultCallback callback, String appVersion) {
        super(callback, "app_base_config");
        // Example: in "3.1.7" the last dot is at index 3, so "3.1" is kept. A version with no dot
        // gives -1, and substring then throws StringIndexOutOfBoundsException. A null version
        // throws NullPointerException.
        int lastIndexOf = appVersion.lastIndexOf(".");
        this.appVersion = appVersion.substring(0, lastIndexOf);
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("app_version", this.appVersion);
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new AppBaseConfigResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        return new AppBaseConfigParser();
    }
}
