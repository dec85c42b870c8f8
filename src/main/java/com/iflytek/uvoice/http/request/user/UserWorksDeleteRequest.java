/*
 * Deletes a batch of the user's voice works under "user_works_delete", sending speaker_type
 * alongside the works_ids list, and reads back a plain BaseResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

import java.util.List;

/**
 * 批量删除用户配音作品
 */
public class UserWorksDeleteRequest extends AuthorizedRequest {
    /**
     * The caller's list is kept by reference and read only when the body is built.
     */
    private List<String> worksIds;
    private int speakerType;

    public UserWorksDeleteRequest(ResultCallback l, List<String> worksIds,int aSpeakerType) {
        super(l, "user_works_delete");
        this.worksIds = worksIds;
        speakerType = aSpeakerType;
    }

    @Override
    public String getRequestData() {
        ProtocolParams p = new ProtocolParams();
        // speaker_type goes into the parameter object, and the builder then combines it with the
        // id list under "works_ids" into one body.
        p.addIntParam("speaker_type", speakerType);
        return new RequestJsonBuilder().toJsonString(p, worksIds, "works_ids");
    }

    /**
     * 创建一个空的结果对象
     **/
    @Override
    public BaseHttpResult createEmptyResult() {
        return new BaseResult();
    }

    /**
     * 获取返回值解析器
     **/
    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new BaseResultParser();
    }

}
