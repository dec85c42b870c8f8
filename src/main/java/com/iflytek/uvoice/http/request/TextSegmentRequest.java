/*
 * Authorized request that sends a text and a line length as JSON to the text_segment endpoint.
 * TextSegmentParser decodes the reply into a TextSegmentResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.TextSegmentParser;
import com.iflytek.uvoice.http.result.TextSegmentResult;

public class TextSegmentRequest extends AuthorizedRequest {
	
	private String text;
	private int lineLength;
	
	public TextSegmentRequest(ResultCallback listener, String text) {
		// Short form with no session id and a line length of 50.
		this(listener, null, text, 50);
	}

	public TextSegmentRequest(ResultCallback listener, String sessionId, String text, int lineLength) {
		super(listener, "text_segment", sessionId);
		this.text = text;
		this.lineLength = lineLength;
		
		
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new TextSegmentResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new TextSegmentParser();
	}

	@Override
	public String getRequestData() {
		
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("text", text);
		// The constructor checks no range, so a zero or negative line length reaches the body
		// unchanged.
		params.addIntParam("line_len", lineLength);
		
		return new RequestJsonBuilder().toJsonString(params);
	}

}
