/*
 * Fetches the programme list under prog_qry with an empty parameter set. ProgQryParser turns the
 * reply into a ProgQryResult, which matches the class that createEmptyResult hands out.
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
import com.iflytek.uvoice.http.parser.ProgQryParser;
import com.iflytek.uvoice.http.result.ProgQryResult;


/**
 * 查询栏目
 */
public class ProgQryRequest extends AuthorizedRequest {

    public ProgQryRequest(ResultCallback callback) {
        super(callback, "prog_qry");
    }

    @Override
    public String getRequestData() {
        // No parameters are sent; unlike CategoryQryByProgRequest, there is no optional filter
        // here.
        ProtocolParams params = new ProtocolParams();
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new ProgQryResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new ProgQryParser();
    }
}
