/*
 * Builds the pay_order_cancel request from an existing PayOrder and a reason, on top of
 * PagedRequest. The reply is read with PagedResultParser into a plain BaseHttpResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.http.PagedRequest;
import com.iflytek.domain.http.PagedResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

public class PayOrderCancelRequest extends PagedRequest{
	
	private String payOrderId;
	private String payOrderNo;
	private String reason;
	
	/**
	 * payOrder must not be null, because its id and pay_no are read here; they are kept as copies
	 * of the references, so later reassignment of those PayOrder fields does not reach the
	 * request.
	 */
	public PayOrderCancelRequest(ResultCallback cb, PayOrder payOrder, String reason){
		super(cb, "pay_order_cancel");
		this.payOrderId = payOrder.id;
		this.payOrderNo = payOrder.pay_no;
		this.reason = reason;
	}
	
	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		// Paging parameters from the base class are added before the order fields.
		addPageParams(params);
		params.addStringParam("pay_order_id", payOrderId);
		params.addStringParam("pay_order_no", payOrderNo);
		params.addStringParam("reason", reason);
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new BaseHttpResult();
	}


	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new PagedResultParser();
	}

}
