/*
 * Builds the authorized pay_order_qry_message request from an order number, a pay type and a pay
 * source. The reply is read with the generic BaseResultParser into a plain BaseResult, so no
 * fields specific to this command are extracted.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

public class PayOrderQryMessageRequest extends AuthorizedRequest {

	/**
	 * 支付单号
	 */
	private String orderNo;
	/**
	 * 支付类型
	 */
	private int payType;
	/**
	 * 充值来源
	 */
	private int paySource;

	public PayOrderQryMessageRequest(ResultCallback cb, String orderNo,
			int payType, int paySource) {
		super(cb, "pay_order_qry_message");
		this.orderNo = orderNo;
		this.payType = payType;
		this.paySource = paySource;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("order_no", orderNo);
		// Both ints are converted with String.valueOf and added as strings; for example, payType 2
		// is sent as "2".
		params.addStringParam( "pay_type", String.valueOf(payType));
		params.addStringParam( "pay_source", String.valueOf(paySource));
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new BaseResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new BaseResultParser();
	}

}
