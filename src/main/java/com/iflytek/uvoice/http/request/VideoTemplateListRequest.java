/*
 * Paged query for video templates of one program number and template version. Paging is handled by
 * PagedProtocolRequest, and the total count is never requested.
 */
package com.iflytek.uvoice.http.request;

import android.os.Build;

import com.iflytek.domain.http.PagedProtocolRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.VideoTemplateListParser;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;

/**
 * 视频模板列表查询
 *
 */
public class VideoTemplateListRequest extends PagedProtocolRequest {
	
	public VideoTemplateListRequest(ResultCallback responseListener, int page_index, int page_size, int prog_no, int version) {
		// The false argument takes the place where WorksQryByProgRequest passes need_total_count
		// to the same superclass constructor.
		super(responseListener, "video_template_list", page_index, page_size, false, buildParams(prog_no, version));
	}
	
	private static ProtocolParams buildParams(int prog_no, int version) {
		ProtocolParams params = new ProtocolParams();
		params.addIntParam("prog_no", prog_no);
		params.addIntParam("version", version);
		return params;
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new VideoTemplateListResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new VideoTemplateListParser();
	}
	public static int getVersionCode() {
		// Returns 1000 on API level 19 and above and 0 below. For example, SDK_INT 18 gives 0 and
		// SDK_INT 21 gives 1000.
		return Build.VERSION.SDK_INT >= 19 ? 1000 : 0;
	}
}
