/*
 * Builds the paged recharge_order_list request. It adds no parameters of its own, and the reply is
 * read via RechargeOrderListParser into a Recharge_order_listResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.PagedRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderListParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;

public class RechargeOrderListRequest extends PagedRequest {

	public RechargeOrderListRequest(ResultCallback cb, int pageIndex, int pageSize) {
		super(cb, "recharge_order_list");
		// pageIndex and pageSize are inherited PagedRequest fields; the request body comes solely
		// from buildJsonBody in the base class.
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getRequestData() {
		return buildJsonBody();
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new Recharge_order_listResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new RechargeOrderListParser();
	}

	
}
