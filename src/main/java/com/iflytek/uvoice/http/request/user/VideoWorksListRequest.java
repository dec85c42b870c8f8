/*
 * Lists one page of video works for a user under "video_works_list"; VideoWorksListParser turns
 * the reply into a VideoWorksListResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.PagedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.VideoWorksListParser;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

public class VideoWorksListRequest extends PagedRequest {
	/**
	 * Public, so a caller can change it after construction; getRequestData reads it each time the
	 * body is built.
	 */
	public String userId;

    public VideoWorksListRequest(ResultCallback l, int pageIndex, int pageSize,String userId) {
    	super(l, "video_works_list");
    	this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.userId = userId;
    }

	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		p.addStringParam("user_id",userId);
		// user_id goes in first; then addPageParams lets the PagedRequest base add its paging
		// values from the pageIndex and pageSize set in the constructor.
		addPageParams(p);
		RequestJsonBuilder rjb = new RequestJsonBuilder();
		return rjb.toJsonString(p);
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new VideoWorksListResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new VideoWorksListParser();
	}

}
