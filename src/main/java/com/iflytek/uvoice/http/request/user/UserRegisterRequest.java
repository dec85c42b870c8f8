/*
 * Builds the authorized user_register request that creates an account from a phone number, an SMS
 * verification code and a password. The constructor only stores the three values. getRequestData
 * writes all of them as string parameters named phone, pass_word and validate_code, without
 * checking whether they are empty. UserRegisterParser turns the response into a
 * User_registerResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.UserRegisterParser;
import com.iflytek.uvoice.http.result.user.User_registerResult;

/**
 * 用户注册接口
 */

public class UserRegisterRequest extends AuthorizedRequest {
    private String phone;
    private String validateCode;
    private String passWord;

    /**
     * 注册
     */
    public UserRegisterRequest(ResultCallback callback, String phone, String validateCode, String passWord) {
        super(callback, "user_register");
        this.phone = phone;
        this.validateCode = validateCode;
        this.passWord = passWord;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("phone", phone);
        params.addStringParam("pass_word", passWord);
        // The key here is validate_code, not the valid_code that UserLoginRequest uses.
        params.addStringParam("validate_code", validateCode);
        RequestJsonBuilder builder = new RequestJsonBuilder();
        return builder.toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new User_registerResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new UserRegisterParser();
    }
}
