/*
 * Fetches one scene by number under scene_qry2. The scene number is fixed in the constructor and
 * sent as scene_no, and SceneQry2Result supplies both the empty result and the nested parser for
 * the reply.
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
import com.iflytek.uvoice.http.result.SceneQry2Result;


/**
 * 查询单个场景
 */
public class SceneQry2Request extends AuthorizedRequest {
    private int sceneNo;

    public SceneQry2Request(ResultCallback callback, int sceneNo) {
        super(callback, "scene_qry2");
        this.sceneNo = sceneNo;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        // Unlike CategoryQryByProgRequest, there is no guard against negative values here; every
        // int, including -1, is sent.
        params.addIntParam("scene_no", sceneNo);
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new SceneQry2Result();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new SceneQry2Result.ResponseParser();
    }
}
