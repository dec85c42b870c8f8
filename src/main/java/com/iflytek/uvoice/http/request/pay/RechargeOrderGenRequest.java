/*
 * Builds the authorized recharge_order_gen request, which creates a recharge order from a recharge
 * template ID, a serial number and a pay type. RechargeOrderGenParser turns the reply into a
 * Recharge_order_genResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderGenParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;

/**
 * 充值下单
 *
 */
public class RechargeOrderGenRequest extends AuthorizedRequest {

	/**
	 * 充值模板ID
	 */
	public String rechargeTemplateId;
	/**
	 * 序列号
	 */
	public String sn;
	/**
	 * 支付类型
	 */
	public int payType;

	/**
	 * The fields are public, so a caller can still change them after construction; getRequestData
	 * reads whatever values they hold when it runs.
	 */
	public RechargeOrderGenRequest(ResultCallback callback, String rechargeTemplateId, String sn, int payType) {
		super(callback, "recharge_order_gen");
		this.rechargeTemplateId = rechargeTemplateId;
		this.sn = sn;
		this.payType = payType;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("recharge_template_id", rechargeTemplateId);
		params.addStringParam("sn", sn);
		// payType goes out as a string; for example, 1 becomes "1".
		params.addStringParam("pay_type", String.valueOf(payType));
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new Recharge_order_genResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new RechargeOrderGenParser();
	}

}
