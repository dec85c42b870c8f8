/*
 * Fetches user details under "user_detail_qry" with no parameters at all; UserDetailParser fills a
 * User_detail_qryResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.UserDetailParser;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;

/**
 * [+]获取用户的详细信息
 * 
 *
 */
public class UserDetailRequest extends AuthorizedRequest{

	public UserDetailRequest(ResultCallback l) {
		super(l, "user_detail_qry");
	}
	/** 
	[+] 获取请求数据 
	**/
	@Override
	public String getRequestData() {
		// The cast gives the null argument a static type, so the compiler picks the toJsonString
		// overload that takes a ProtocolParams.
		return new RequestJsonBuilder().toJsonString((ProtocolParams)null);
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new User_detail_qryResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new UserDetailParser();
	}

}
