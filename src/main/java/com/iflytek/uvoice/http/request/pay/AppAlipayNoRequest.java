/*
 * Builds the authorized request for the app_alipay_no command. The constructor captures the order
 * number, subject, body, order type and target ID. getRequestData writes them under their protocol
 * keys and serializes them with RequestJsonBuilder. The reply is read by AppAlipayNoParser into an
 * App_alipay_noResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.pay.AppAlipayNoParser;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

public class AppAlipayNoRequest extends AuthorizedRequest {

	/**
	 * 订单号
	 */
	private String outTradeNo;
	/**
	 * 商品名称主体
	 */
	private String subject;
	/**
	 * 商品描述
	 */
	private String body;
	/**
	 * 订单类型
	 */
	private int orderType;
	private String targetId;

	public AppAlipayNoRequest(ResultCallback cb, String outTradeNo,
			String subject, String body, int orderType,
			String targetId) {
		// The command name goes to AuthorizedRequest together with the callback; the fields below
		// are only read later, in getRequestData.
		super(cb, "app_alipay_no");
		this.outTradeNo = outTradeNo;
		this.subject = subject;
		this.body = body;
		this.orderType = orderType;
		this.targetId = targetId;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("out_trade_no", outTradeNo);
		params.addStringParam("subject", subject);
		params.addStringParam("body", body);
		// orderType is the only value added with addIntParam; the other four go in as strings
		// exactly as they were passed to the constructor.
		params.addIntParam("order_type", orderType);
		params.addStringParam("target_id", targetId);

		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new App_alipay_noResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new AppAlipayNoParser();
	}

}
