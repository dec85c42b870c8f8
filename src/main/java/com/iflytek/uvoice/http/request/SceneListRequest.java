/*
 * Requests the scene list with the command scene_list_qry2 and an empty parameter set. The reply
 * is parsed by the parser nested in ScenesRequestResult, which is also the empty result type.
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
import com.iflytek.uvoice.http.result.ScenesRequestResult;


/**
 * 查询场景列表
 */
public class SceneListRequest extends AuthorizedRequest {

    public SceneListRequest(ResultCallback callback) {
        // The command string is passed exactly as written, including the 2 suffix that the class
        // name does not show.
        super(callback, "scene_list_qry2");
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new ScenesRequestResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new ScenesRequestResult.ResponseParser();
    }
}
