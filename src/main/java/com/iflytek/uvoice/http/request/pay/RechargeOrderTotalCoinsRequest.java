/*
 * Builds the authorized recharge_order_total_coins request, which takes only a callback. The reply
 * is read by RechargeOrderTotalCoinsParser into a Recharge_order_total_coinsResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderTotalCoinsParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;

public class RechargeOrderTotalCoinsRequest extends AuthorizedRequest {

	public RechargeOrderTotalCoinsRequest(ResultCallback cb) {
		super(cb, "recharge_order_total_coins");
	}

	@Override
	public String getRequestData() {
		
		// null, cast to ProtocolParams, is passed because this request has no parameters of its
		// own; the body is whatever RequestJsonBuilder produces for no params.
		return new RequestJsonBuilder().toJsonString((ProtocolParams) null);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new Recharge_order_total_coinsResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new RechargeOrderTotalCoinsParser();
	}

	
}
