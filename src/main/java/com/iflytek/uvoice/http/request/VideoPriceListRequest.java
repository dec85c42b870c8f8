/*
 * Paged request for the video prices of one video template, built on the domain-layer
 * PagedRequest. It sends video_tpl_id with the paging fields, and VideoPriceListParser reads the
 * reply.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.PagedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.VideoPriceListParser;
import com.iflytek.uvoice.http.result.Video_price_listResult;

public class VideoPriceListRequest extends PagedRequest {
	
	private String videoTplId;
	
	public VideoPriceListRequest(ResultCallback responseListener, String video_tpl_id) {
		super(responseListener, "video_price_list");
		
		this.videoTplId = video_tpl_id;
		// The page size is fixed at 20 for every instance, and no constructor argument changes it.
		this.pageSize = 20;
	}
	
	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("video_tpl_id", videoTplId);
		// The inherited addPageParams appends the paging fields after video_tpl_id.
		addPageParams(params);
		
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new Video_price_listResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new VideoPriceListParser();
	}
}
