/*
 * Queries how many free works the user has left, under free_works_qry. The body is an empty
 * parameter set, and the reply is read by the parser nested in FreeWorksQueryResult, the same
 * class that createEmptyResult returns.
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
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;


/**
 * 查询用户剩余的免费作品数
 */
public class FreeWorksQueryRequest extends AuthorizedRequest {

    public FreeWorksQueryRequest(ResultCallback callback) {
        super(callback, "free_works_qry");
    }

    @Override
    public String getRequestData() {
        // Nothing is added, so the call takes no input beyond the command name and callback given
        // to the base.
        ProtocolParams params = new ProtocolParams();
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new FreeWorksQueryResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new FreeWorksQueryResult.ResponseParser();
    }
}
