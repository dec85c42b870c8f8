/*
 * Authorized query for the VIP price list. The body holds only the common fields from
 * RequestJsonBuilder, and VipPriceListRequestResult's parser reads the reply.
 */
package com.iflytek.uvoice.http.request;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.result.VipPriceListRequestResult;

public class VipPriceListRequest extends AuthorizedRequest {
	
	public VipPriceListRequest(ResultCallback listener) {
		// Without a session id, the null is passed on to AuthorizedRequest.
		this(listener, null);
	}
	
	public VipPriceListRequest(ResultCallback listener, String sessionId) {
		super(listener, "vip_price_list", sessionId);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new VipPriceListRequestResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new VipPriceListRequestResult.ResponseParser();
	}

	@Override
	public String getRequestData() {
		
		JSONObject jsonObject = new JSONObject();
        // There are no request-specific fields, so only the common fields are written into the
        // JSON object.
        RequestJsonBuilder.addCommonFields(jsonObject);
        
        return jsonObject.toString();
	}
}
