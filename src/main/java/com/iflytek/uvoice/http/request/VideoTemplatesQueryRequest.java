/*
 * Paged query for video templates by video type and tag on video_template_list_qry2. The body is
 * the PagedRequest paging fields plus video_type, tag and a version chosen from the device's API
 * level. VideoTemplatesRequestResult's parser reads the reply.
 */
package com.iflytek.uvoice.http.request;

import android.os.Build;
import android.util.Log;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;

public class VideoTemplatesQueryRequest extends PagedRequest {

	private String videoType;
	private String tag;
	
	public VideoTemplatesQueryRequest(String videoType, ResultCallback listener) {
		// A fixed default tag string is used when the caller gives none.
		this(videoType, "APP首页", listener);
	}

	public VideoTemplatesQueryRequest(String videoType, String tag, ResultCallback listener) {
		// No paging values are given here, so page_index and page_size stay -1 and are left out of
		// the body.
		super("video_template_list_qry2", listener);
		this.videoType = videoType;
		this.tag = tag;
	}
	
	public VideoTemplatesQueryRequest(String videoType, String tag, int pageIndex, int pageSize, ResultCallback listener) {
		super("video_template_list_qry2", pageIndex, pageSize, listener);
		this.videoType = videoType;
		this.tag = tag;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = initMultipart();
		params.addStringParam("video_type", videoType);
		params.addStringParam("tag", tag);
		// The version value comes from addHeaders: 1000 on API level 19 or later, else 0.
		params.addIntParam("version", addHeaders());
		Log.d("VideoTemplatesRequest", "getContent: " + new RequestJsonBuilder().toJsonString(params));
		return new RequestJsonBuilder().toJsonString(params);
	}
	/**
	 * 按系统版本返回请求的模板版本号
	 * @return
	 */
	public static int addHeaders() {
		// For example, a device on API 23 gets 1000 and one on API 16 gets 0.
		return Build.VERSION.SDK_INT >= 19 ? 1000 : 0;
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new VideoTemplatesRequestResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new VideoTemplatesRequestResult.ResponseParser();
	}

}
