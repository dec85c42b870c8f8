/*
 * Fetches one work by its id. The id is packed into ProtocolParams before the ProtocolRequest
 * constructor runs, and WorksQryParser turns the reply into a WorksQryResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.ProtocolRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.WorksQryParser;
import com.iflytek.uvoice.http.result.WorksQryResult;

public class WorksQryRequest extends ProtocolRequest {

	public WorksQryRequest(ResultCallback responseListener, String works_id) {
		super(responseListener, "works_qry", buildParams(works_id));
	
	}
	/**
	 * This method is static because it is called inside the super(...) argument list, where
	 * instance members are not yet usable.
	 */
	private static ProtocolParams buildParams(String works_id) {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("works_id", works_id);
		return params;
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new WorksQryResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new WorksQryParser();
	}

	
}
