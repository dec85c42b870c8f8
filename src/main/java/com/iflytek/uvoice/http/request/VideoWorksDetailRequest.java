/*
 * Authorized request for one video work's details. It sends just works_id as JSON, and
 * VideoWorksDetailParser decodes the reply into a VideoWorksDetailResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.VideoWorksDetailParser;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

public class VideoWorksDetailRequest extends AuthorizedRequest {

	private String worksId;
	
	public VideoWorksDetailRequest(ResultCallback responseListener,
			String worksId) {
		super(responseListener, "video_works_detail");
		
		this.worksId = worksId;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		// The id is sent as given, because the constructor does not check it for null or empty.
		params.addStringParam("works_id", worksId);
		
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new VideoWorksDetailResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new VideoWorksDetailParser();
	}

}
