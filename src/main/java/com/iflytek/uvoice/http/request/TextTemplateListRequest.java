/*
 * Paged query for text templates filtered by a tag. The body is the PagedRequest paging fields
 * plus the tag, and TextTemplatesRequestResult's parser reads the reply.
 */
package com.iflytek.uvoice.http.request;

import android.util.Log;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.result.TextTemplatesRequestResult;

public class TextTemplateListRequest extends PagedRequest {
	
	private String tag;
	
	public TextTemplateListRequest(String tag, int page_index,
			int page_size, ResultCallback listener) {
		// page_index and page_size are forwarded as given. Passing -1 for either drops it from the
		// body.
		super("text_template_list_qry2", page_index, page_size, listener);
		
		this.tag = tag;

	}

	@Override
    public String getRequestData()
    {
        ProtocolParams params = initMultipart();
        params.addStringParam("tag", tag);
        // The JSON is built twice from the same params, once for the debug log and once for the
        // return value.
        Log.d("TextTemplatesRequest", "getContent: " + new RequestJsonBuilder().toJsonString(params));
        return new RequestJsonBuilder().toJsonString(params);
    }

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new TextTemplatesRequestResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new TextTemplatesRequestResult.ResponseParser();
	}
}
