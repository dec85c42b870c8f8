/*
 * Builds the authorized app_weixin_pry_info request, which sends a target ID and an int pay
 * source. The reply is read by AppWeixinPryInfoParser into an App_weixin_pry_infoResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.pay.AppWeixinPryInfoParser;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

public class AppWeixinPryInfoRequest extends AuthorizedRequest {

	/**业务ID*/
	private String target;
	/**支付来源*/
	private int paySource;
	
	public AppWeixinPryInfoRequest(ResultCallback cb, String target,
			int paySource) {
		super(cb, "app_weixin_pry_info");
		this.target = target;
		this.paySource = paySource;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("target", target);
		// paySource is added with addIntParam, so it goes in as a number, unlike the requests here
		// that send pay_source through String.valueOf.
		params.addIntParam("pay_source", paySource);

		return new RequestJsonBuilder().toJsonString(params);
	}
	
	@Override
	public BaseHttpResult createEmptyResult() {
		return new App_weixin_pry_infoResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new AppWeixinPryInfoParser();
	}

	
}
