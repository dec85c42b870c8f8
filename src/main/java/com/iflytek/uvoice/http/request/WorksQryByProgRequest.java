/*
 * Paged query for the works of one program number, with a flag asking for banners. The fixed
 * params are built before the superclass constructor runs, and PagedProtocolRequest handles paging
 * and the total-count flag.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.PagedProtocolRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.WorksQryByProgParser;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;

public class WorksQryByProgRequest extends PagedProtocolRequest {

	public WorksQryByProgRequest(ResultCallback responseListener, String prog_no,
								 boolean need_banners, int page_index, int page_size, boolean need_total_count) {
		super(responseListener, "works_qry_by_prog", page_index, page_size, need_total_count, buildParams(prog_no, need_banners));
		
	}
	
	private static ProtocolParams buildParams(String prog_no, boolean need_banners) {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("prog_no", prog_no);
		// The flag is sent as the string "1" or "0", not as a boolean or int. For example,
		// need_banners true gives "1".
		params.addStringParam("need_banners", need_banners ? "1" : "0");
		return params;
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new WorksQryByProgResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new WorksQryByProgParser();
	}

	
}
