/*
 * Builds an authorized request under the action name user_favorites_remove that removes several
 * favorite works in one call. The id list is stored by reference and only read when getRequestData
 * runs, so changes to it before sending change the body. getRequestData hands the list to
 * RequestJsonBuilder to be sent under works_ids, and the reply is parsed as a plain BaseResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

import java.util.ArrayList;

/**
 * 取消收藏作品
 **/

public class UserFavoritesRemoveRequest extends AuthorizedRequest {

    private ArrayList<String> worksIds;

    public UserFavoritesRemoveRequest(ResultCallback callback, ArrayList<String> worksIds) {
        super(callback, "user_favorites_remove");
        this.worksIds = worksIds;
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
        RequestJsonBuilder builder = new RequestJsonBuilder();
        return builder.toJsonString(null, worksIds, "works_ids");
    }

}
