/*
 * Builds an authorized request that asks the server to add one work to the user's favorites under
 * the action name user_favorite_save. The constructor stores the work id, and getRequestData sends
 * it as a single works_id string parameter. The reply is read by BaseResultParser into a plain
 * BaseResult, so only the common result fields come back.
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

/**
 * 收藏作品
 **/

public class UserFavoriteSaveRequest extends AuthorizedRequest {

    private String worksId;

    public UserFavoriteSaveRequest(ResultCallback callback, String worksId) {
        super(callback, "user_favorite_save");
        this.worksId = worksId;
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new BaseResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new BaseResultParser();
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("works_id", worksId);
        RequestJsonBuilder builder = new RequestJsonBuilder();
        return builder.toJsonString(params);
    }

}
