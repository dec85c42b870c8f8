/*
 * Builds the authorized user_update_pwd request that changes the password, given the current one
 * and the new one. No phone or verification code is included, only source_pwd and new_pwd. The
 * reply is parsed by BaseResultParser as a plain BaseResult.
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
 * 修改密码
 **/

public class UserUpdatePwdRequest extends AuthorizedRequest {

    private String sourcePwd;
    private String newPwd;

    public UserUpdatePwdRequest(ResultCallback callback, String sourcePwd, String newPwd) {
        super(callback, "user_update_pwd");
        this.sourcePwd = sourcePwd;
        this.newPwd = newPwd;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        // Both values are sent as given, with no check that they are non-empty or different from
        // each other.
        params.addStringParam("source_pwd", sourcePwd);
        params.addStringParam("new_pwd", newPwd);
        RequestJsonBuilder builder = new RequestJsonBuilder();
        return builder.toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new BaseResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new BaseResultParser();
    }
}
