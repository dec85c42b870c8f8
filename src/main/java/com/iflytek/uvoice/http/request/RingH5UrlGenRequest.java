/*
 * Asks for a ringtone H5 page to be generated for one work, under ring_h5_url_gen. The work id
 * given to the constructor is the only parameter, and the reply is parsed by the parser nested in
 * RingH5UrlGenResult.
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
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;


/**
 * 为作品生成铃声H5页
 */
public class RingH5UrlGenRequest extends AuthorizedRequest {
    /**
     * Sent under works_id as passed; it is not checked for null or empty here.
     */
    private String worksId;

    public RingH5UrlGenRequest(ResultCallback callback, String worksId) {
        super(callback, "ring_h5_url_gen");
        this.worksId = worksId;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("works_id", worksId);
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new RingH5UrlGenResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        // The result and the parser both come from RingH5UrlGenResult, so the parsed type matches
        // createEmptyResult.
        return new RingH5UrlGenResult.ResponseParser();
    }
}
