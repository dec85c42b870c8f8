/*
 * Places an order through the pay_order_prepayment command with a target, a pay type and a pay
 * source, always adding trade_type "2". The nested PrepaymentParser reads the base fields and then
 * callback_url from the body into the nested Result. createEmptyResult supplies a plain
 * BaseResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

import java.io.IOException;

/**
 * 下单接口
 *
 */
public class Pay_order_prepaymentRequest extends AuthorizedRequest {

	public String target;
	public int payType;
	/** 充值来源 */
	public int paySource;
	
	public Pay_order_prepaymentRequest(ResultCallback callback, String target,int payType, int paySource) {
		super(callback, "pay_order_prepayment");
		this.target = target;
		this.payType = payType;
		this.paySource = paySource;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam( "target", target);
		params.addStringParam( "pay_type", String.valueOf(payType));
		params.addStringParam( "pay_source", String.valueOf(paySource));
		// trade_type is fixed here and is not a constructor argument.
		params.addStringParam( "trade_type", "2");
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new BaseResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new PrepaymentParser();
	}
	
	public static class PrepaymentParser extends BaseResultParser{

		@Override
		public BaseResult parse(String jsonStr) throws IOException {
			Result result = new Result();
			parserBaseParam(result, jsonStr);
			if(StringUtils.isNotEmpty(result.body)){
				JSONObject jObj = JSONObject.parseObject(result.body);
				// fastjson getString returns null when callback_url is absent, which leaves the
				// field null.
				result.callback_url = jObj.getString("callback_url");
			}
			return result;
		}
		
	}
	
	public static class Result extends BaseResult{
		public String callback_url;
	}

}
