/*
 * Builds the paged order list request. One flag switches between the delay_pay_order_list and
 * pay_order_list commands, and the reply is read via PayOrderListParser into a
 * Pay_order_listResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.PagedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.pay.PayOrderListParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;

public class PayOrderListRequest extends PagedRequest {

	/**
	 * 是否是延期作品
	 */
	private boolean isDelay;

	public PayOrderListRequest(boolean isDelay, ResultCallback cb, int pageIndex, int pageSize) {
		// isDelay picks the command name here and, in getRequestData, the order_status value, so
		// the two always agree. pageIndex and pageSize are inherited fields.
		super(cb,  isDelay ? "delay_pay_order_list" : "pay_order_list");
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.isDelay = isDelay;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		addPageParams(params);
		 // Delayed lists ask for order_status "0" and normal ones for "1"; works_types goes as the
		 // single string "[1, 6]", not as an array value.
		 params.addStringParam("order_status", isDelay ? "0" : "1");
		 params.addStringParam( "works_types", "[1, 6]");
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new Pay_order_listResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new PayOrderListParser();
	}

}
