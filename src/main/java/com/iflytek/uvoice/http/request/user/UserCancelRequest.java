/*
 * Asks the server to cancel a user under "user_cancel", sending the uid and a reason, and reads
 * back a plain BaseResult with no extra fields.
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

public class UserCancelRequest extends AuthorizedRequest {

	private String uid;
	private String reason;

	/**  
	[+] 构造方法
	* @param uid 用户Id
	* @param reason 原因
	*/
	public UserCancelRequest(ResultCallback l,String uid, String reason) {
    	super(l, "user_cancel");
		this.uid = uid;
		this.reason = reason;
		
	}
	
	/** 
	[+] 获取请求数据 
	**/
	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		// Both values are passed to addStringParam unconditionally; no check is made here for null
		// or empty input.
		p.addStringParam("uid", uid);
		p.addStringParam("reason", reason);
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
