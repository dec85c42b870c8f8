/*
 * Builds the authorized user_reset_pwd request that sets a new password for a phone number, backed
 * by an SMS verification code. The constructor stores the fields, and getRequestData always writes
 * all three under phone, pass_word and validate_code. The reply is a plain BaseResult read by
 * BaseResultParser, so success is judged from the common result fields only.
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
 * desc   : 重置密码接口
 */

public class UserResetPwdRequest extends AuthorizedRequest {
    private String phone;
    private String validateCode;
    private String passWord;

    /**
     * 重置密码
     */
    public UserResetPwdRequest(ResultCallback callback, String phone, String validateCode, String password) {
        super(callback, "user_reset_pwd");
        this.phone = phone;
        this.validateCode = validateCode;
        // The constructor parameter named password is stored in passWord, which is sent as
        // pass_word.
        this.passWord = password;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("phone", phone);
        params.addStringParam("pass_word", passWord);
        params.addStringParam("validate_code", validateCode);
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
