/*
 * Binds a phone number to the account under "user_bind_phone", optionally with a validation code.
 * The reply is parsed like a login reply, by UserLoginParser into a User_loginResult.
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
 * [+]绑定手机号
 * 
 *
 */
public class UserBindPhoneRequest extends AuthorizedRequest{
	private String phone;
    private String validateCode;

	/**  
	[+] 构造方法
	* @param phone 手机号
	* @param validateCode 验证码
	*/
	public UserBindPhoneRequest(String phone, String validateCode, ResultCallback l) {
		// The callback is the last constructor argument here, unlike most requests in this
		// package.
		super(l, "user_bind_phone");
		this.phone = phone;
        this.validateCode = validateCode;
	}
	
	/** 
	[+] 获取请求数据 
	**/
	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		p.addStringParam("phone", phone);
        // validate_code is sent only when non-empty. validateCode must not be null, because
        // isEmpty is called on it directly and a null would throw a NullPointerException while the
        // body is being built.
        if (!validateCode.isEmpty()){
            p.addStringParam("validate_code", validateCode);
        }
		RequestJsonBuilder rjb = new RequestJsonBuilder();

		return rjb.toJsonString(p);
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new User_loginResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new UserLoginParser();
	}

}
