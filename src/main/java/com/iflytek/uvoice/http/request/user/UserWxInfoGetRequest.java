/*
 * Sends a single code under "user_wx_info_get", and UserLoginParser parses the reply like a login,
 * into a User_loginResult. UserLoginTask builds this request with itself as the callback and
 * treats the task as finished once that result carries a userInfo.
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

public class UserWxInfoGetRequest extends AuthorizedRequest {
	private String code;

	public UserWxInfoGetRequest(ResultCallback l, String code) {
		super(l, "user_wx_info_get");
		this.code = code;
	}

	/**
	 * 获取请求数据 
	 **/
	@Override
	public String getRequestData() {
		// The code is the only parameter and is sent as given, with no null or empty check.
		ProtocolParams p = new ProtocolParams();
		p.addStringParam("code", code);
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
