/*
 * Asks for the banners at one location under the banners_qry command. The location given to the
 * constructor is stored and sent as the only parameter, and the reply goes through BannersParser
 * into a Banners_qryResult.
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
import com.iflytek.uvoice.http.parser.BannersParser;
import com.iflytek.uvoice.http.result.Banners_qryResult;


/**
 * 按位置查询banner
 */
public class BannersRequest extends AuthorizedRequest {
    /**
     * Set once in the constructor and read each time getRequestData builds the body.
     */
    private String location;

    public BannersRequest(String location, ResultCallback callback) {
        super(callback, "banners_qry");
        this.location = location;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        // Sent under the key location exactly as passed; this code does not check it for null or
        // empty.
        params.addStringParam("location", location);
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new Banners_qryResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new BannersParser();
    }
}
