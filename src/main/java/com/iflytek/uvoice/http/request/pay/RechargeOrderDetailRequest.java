/*
 * Builds the authorized recharge_order_detail request, which sends one recharge order ID as
 * recharge_order_id. The reply is read through RechargeOrderDetailParser into a
 * Recharge_order_detailResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderDetailParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;

public class RechargeOrderDetailRequest extends AuthorizedRequest {

	/**
	 * 充值ID
	 */
	private String rechargeOrderId;

	public RechargeOrderDetailRequest(ResultCallback cb, String rechargeOrderId) {
		super(cb, "recharge_order_detail");
		this.rechargeOrderId = rechargeOrderId;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		// The ID is the only parameter, and it is sent exactly as it was passed to the
		// constructor; no other state is kept.
		params.addStringParam( "recharge_order_id", rechargeOrderId);
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new Recharge_order_detailResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new RechargeOrderDetailParser();
	}

	
}
