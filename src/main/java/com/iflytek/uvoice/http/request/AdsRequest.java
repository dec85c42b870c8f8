/*
 * Builds the ads_qry call. The constructor hands the callback and command name to the authorized
 * base, getRequestData sends an empty parameter set as JSON, and the reply is read into an
 * AdsResult by that class's nested parser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.result.AdsResult;


/**
 * 查询个人页广告位
 */
public class AdsRequest extends AuthorizedRequest {

    public AdsRequest(ResultCallback callback) {
        super(callback, "ads_qry");
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        // No parameters are added, so the JSON holds only what a fresh ProtocolParams carries.
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new AdsResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        // The parser and the empty result both come from AdsResult, so the parsed type matches
        // createEmptyResult.
        return new AdsResult.ResponseParser();
    }
}
