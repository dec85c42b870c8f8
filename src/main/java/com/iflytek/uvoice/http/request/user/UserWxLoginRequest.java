/*
 * Sends a single code under "user_wx_login" and reads back only a plain BaseResult. Unlike the
 * similar "user_wx_info_get" request, it parses no user data from the reply.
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

public class UserWxLoginRequest extends AuthorizedRequest{
	private String code;




    public UserWxLoginRequest(ResultCallback l, String code) {
		super(l, "user_wx_login");

        this.code = code;
    }

	/** 
	[+] 获取请求数据 
	**/
	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		// The code is sent as given, with no check for null or empty.
		p.addStringParam("code",code);
        RequestJsonBuilder rjb = new RequestJsonBuilder();

		return rjb.toJsonString(p);
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new BaseResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new BaseResultParser();
	}
}
