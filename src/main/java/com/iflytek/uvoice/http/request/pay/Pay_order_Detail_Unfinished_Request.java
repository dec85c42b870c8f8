/*
 * Requests the detail of a delayed payment order by ID under delay_pay_order_detail and parses the
 * reply itself. The nested parser fills the shared base fields first. If the body is non-empty, it
 * then reads the optional payOrder, payDiscounts and speaker entries into the nested Result, which
 * createEmptyResult also supplies.
 */
package com.iflytek.uvoice.http.request.pay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

import java.io.IOException;

public class Pay_order_Detail_Unfinished_Request extends AuthorizedRequest {

	private String payOrderId;
	
	public Pay_order_Detail_Unfinished_Request(ResultCallback cb, String payOrderId){
		super(cb, "delay_pay_order_detail");
		this.payOrderId = payOrderId;
	}
	
	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("pay_order_id", payOrderId);	
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new Result();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new UnfinishedDetailParser();
	}
	
	/**
	 * Each field stays null when its key is missing from the body or when the body is empty.
	 */
	public static class Result extends BaseResult{
		public PayOrder payOrder;
		public PayDiscount[] payDiscounts;
		public Speaker speaker;
	}
	
	static class UnfinishedDetailParser extends BaseResultParser{

		@Override
		public BaseResult parse(String jsonStr) throws IOException {
			Result result = new Result();
			parserBaseParam(result, jsonStr);
			// An empty body skips all JSON parsing, and the result carries only the base fields.
			if (StringUtils.isNotEmpty(result.body)) {
				JSONObject jObj = JSONObject.parseObject(result.body);
				if(jObj.containsKey("payOrder")){
					result.payOrder = new PayOrder(jObj.getJSONObject("payOrder"));
				}
				
				if(jObj.containsKey("payDiscounts")){
					JSONArray array = jObj.getJSONArray("payDiscounts");
					// The array is sized to match the JSON array: two discount objects give an
					// array of length 2, and an empty JSON array gives a zero-length array rather
					// than null.
					result.payDiscounts = new PayDiscount[array.size()];
					for(int i=0; i< array.size(); i++){
						result.payDiscounts[i] = new PayDiscount(array.getJSONObject(i));
					}
				}
				
				if(jObj.containsKey("speaker")){
					result.speaker = new Speaker(jObj.getJSONObject("speaker"));
				}
			}
			
			return result;
		}
		
	}
}
