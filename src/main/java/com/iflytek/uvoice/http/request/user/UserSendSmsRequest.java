/*
 * Builds the authorized user_send_sms request that asks for a verification code to be sent by text
 * to a phone. The constructor stores the phone and a type string chosen by the caller.
 * getRequestData sends them as phone and type, and the reply is parsed as a plain BaseResult.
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
 * desc   : 发送短信验证码接口
 */

public class UserSendSmsRequest extends AuthorizedRequest {
    private String phone;
    private String smsType;

    public UserSendSmsRequest(ResultCallback callback, String phone, String smsType) {
        super(callback, "user_send_sms");
        this.phone = phone;
        this.smsType = smsType;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("phone", phone);
        // smsType is sent unchanged under the key type, and its value is not checked here.
        params.addStringParam("type", smsType);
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
