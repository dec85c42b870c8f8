/*
 * Builds the authorized pay_order_detail request: one payment order ID goes out as pay_order_id,
 * and the reply is read by PayOrderDetailParser into a Pay_order_detailResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.pay.PayOrderDetailParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;

public class PayOrderDetailRequest extends AuthorizedRequest {

	/**
	 * 支付单ID
	 */
	private String payOrderId;

	public PayOrderDetailRequest(ResultCallback cb,String orderId) {
		super(cb, "pay_order_detail");
		// orderId is stored unchanged; nothing here checks it for null or empty, so it is sent as
		// given.
		this.payOrderId = orderId;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("pay_order_id", payOrderId);
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new Pay_order_detailResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new PayOrderDetailParser();
	}

}
