/*
 * Paged query for works by speaker type and tag on works_list_qry2. The body is the PagedRequest
 * paging fields with speaker_type and tag, and WorksRequestResult's parser reads the reply.
 */
package com.iflytek.uvoice.http.request;

import android.util.Log;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.result.WorksRequestResult;

public class WorksListRequest extends PagedRequest {

	private String speakerType;
	private String tag;
	
	public WorksListRequest(String speaker_type, ResultCallback listener) {
		// With no tag given, a fixed default tag string is used and paging is left out.
		this(speaker_type, "APP首页", listener);
	}
	
	public WorksListRequest(String speaker_type, String tag, ResultCallback listener) {
		// page_index and page_size stay -1 here, so initMultipart omits both and only
		// need_total_count 0 is sent with the filters.
		super("works_list_qry2", listener);
		this.speakerType = speaker_type;
		this.tag = tag;
	}
	
	public WorksListRequest(String speaker_type, String tag,  int pageIndex, int pageSize, ResultCallback listener) {
		super("works_list_qry2", pageIndex, pageSize, listener);
		this.speakerType = speaker_type;
		this.tag = tag;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = initMultipart();
		params.addStringParam("speaker_type", speakerType);
		params.addStringParam("tag", tag);
		// The JSON is built once for the debug log and again for the return value.
		Log.d("WorksRequest", "getContent: " + new RequestJsonBuilder().toJsonString(params));
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new WorksRequestResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new WorksRequestResult.ResponseParser();
	}

}
