/*
 * Looks up the address of a ringtone H5 page under ring_h5_url_get, keyed by a gen id stored by
 * the constructor. The body holds that id as gen_id, and the reply is parsed by the parser nested
 * in RingH5UrlGetResult.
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
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;


/**
 * 查询铃声H5页的地址
 */
public class RingH5UrlGetRequest extends AuthorizedRequest {
    private String genId;

    public RingH5UrlGetRequest(ResultCallback callback, String genId) {
        super(callback, "ring_h5_url_get");
        this.genId = genId;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        // The id is sent as given; an empty or null id is not caught here.
        params.addStringParam("gen_id", genId);
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new RingH5UrlGetResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new RingH5UrlGetResult.ResponseParser();
    }
}
