/*
 * Authorized query for the user's VIP info. The body carries only the common fields added by
 * RequestJsonBuilder, and UserVipInfoRequestResult's parser reads the reply.
 */
package com.iflytek.uvoice.http.request;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;

public class UserVipInfoRequest extends AuthorizedRequest {
	
	public UserVipInfoRequest(ResultCallback listener) {
		// No session id is given here, and the null is passed on to the superclass.
		this(listener, null);
	}
	
	public UserVipInfoRequest(ResultCallback listener, String sessionId) {
		super(listener, "user_vip_info", sessionId);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new UserVipInfoRequestResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new UserVipInfoRequestResult.ResponseParser();
	}

	@Override
	public String getRequestData() {
		
		JSONObject jsonObject = new JSONObject();
        // No ProtocolParams are used, because the body holds nothing but the common fields written
        // into this JSON object.
        RequestJsonBuilder.addCommonFields(jsonObject);
        
        return jsonObject.toString();
	}
}
