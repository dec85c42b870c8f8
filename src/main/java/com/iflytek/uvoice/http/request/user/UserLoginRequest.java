/*
 * Builds the authorized user_login request for a phone login with a password, a verification code,
 * or both. The three-argument constructor passes an empty code to the full one. getRequestData
 * always sends phone, but adds pass_word and valid_code only when their strings are non-empty.
 * UserLoginParser turns the reply into a User_loginResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.UserLoginParser;
import com.iflytek.uvoice.http.result.user.User_loginResult;

/**
 * desc   : 用户登录接口
 */

public class UserLoginRequest extends AuthorizedRequest {
    private String phone;
    private String passWord;
    private String validCode;

    /**
     * 登录
     */
    public UserLoginRequest(ResultCallback callback, String phone, String passWord) {
        // An empty string rather than null lets the isEmpty check in getRequestData simply leave
        // valid_code out.
        this(callback, phone, passWord, "");
    }

    /**
     * 登录，可带验证码
     */
    public UserLoginRequest(ResultCallback callback, String phone, String passWord, String validCode) {
        super(callback, "user_login");
        this.phone = phone;
        this.passWord = passWord;
        this.validCode = validCode;
    }


    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("phone", phone);
        // Testing for non-empty lets a code-only login leave out pass_word. For example, passWord
        // "" with validCode set sends only phone and valid_code.
        if (!passWord.isEmpty()) {
            params.addStringParam("pass_word", passWord);
        }
        if (!validCode.isEmpty()) {
            params.addStringParam("valid_code", validCode);
        }
        RequestJsonBuilder builder = new RequestJsonBuilder();
        return builder.toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new User_loginResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new UserLoginParser();
    }
}
