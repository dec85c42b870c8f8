/*
 * Builds the authorized pay_order_coins_confirm request, which carries only a payment order ID as
 * pay_order_id. The reply is read by PayOrderCoinsConfirmParser into a
 * Pay_order_coins_confirmResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.pay.PayOrderCoinsConfirmParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;

public class PayOrderCoinsConfirmRequest extends AuthorizedRequest {

	/**
	 * 支付单ID
	 */
	private String payOrderId;

	public PayOrderCoinsConfirmRequest(ResultCallback cb,
			String TrimVideoId) {
		super(cb, "pay_order_coins_confirm");
		// The argument named TrimVideoId is the value that is sent as pay_order_id; no other value
		// reaches the request.
		this.payOrderId = TrimVideoId;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("pay_order_id", payOrderId);
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new Pay_order_coins_confirmResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new PayOrderCoinsConfirmParser();
	}

}
