/*
 * Base GET request: the method name becomes the endpoint under the appKey host plus "c/", version
 * and appid are added as query parameters, and all ProtocolParams plus the common fields go into
 * one JSON "data" query parameter.
 */
package com.iflytek.domain.http;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.framework.http.HttpGetRequest;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.framework.http.UrlBuilder;

import java.util.ArrayList;

/**
 * @Description 基础协议请求
 */
public abstract class ProtocolRequest extends HttpGetRequest {

	public ProtocolRequest(ResultCallback listener, String method, ProtocolParams params) {
        // buildUrl is static because it runs before the superclass constructor.
        super(buildUrl(method, params), listener, method);
    }

    private static String buildUrl(String method, ProtocolParams params) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.setHost(AppConfig.appKey + "c/").setEndpoint(method);

        urlBuilder.addParam("version", AppConfig.channelId);
        // 产品id
        urlBuilder.addParam("appid", AppConfig.productId);

        // All values are put as strings, and a later param with the same name replaces an earlier
        // one.
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            ArrayList<ProtocolParams.ProtocolParam> protocolParams = params.getParams();
            for (int i = 0; i < protocolParams.size(); i++) {
                String s = protocolParams.get(i).Value;
                jsonObject.put(protocolParams.get(i).Name, s);
            }
        }
        
        // The common fields are added after the params, so they override params named os, channel,
        // uid, token or version_num.
        RequestJsonBuilder.addCommonFields(jsonObject);
        urlBuilder.addParam("data", jsonObject.toJSONString());
        return urlBuilder.build();
    }
}
