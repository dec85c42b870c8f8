/*
 * Asks the server for one page of H5 works under "h5_works_qry_list", sending only paging values;
 * H5WorksListParser turns the reply into an H5WorksListResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.PagedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.H5WorksListParser;
import com.iflytek.uvoice.http.result.user.H5WorksListResult;

public class H5WorksQryListRequest extends PagedRequest {
	public H5WorksQryListRequest(ResultCallback l, int pageIndex,
                                 int pageSize) {
    	super(l, "h5_works_qry_list");
        // pageIndex and pageSize are inherited from PagedRequest and assigned after the super call
        // returns, so the base constructor never sees them; they only matter once getRequestData
        // runs.
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

	/** 
	[+] 获取请求数据 
	**/
	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		// The page values are the only parameters: addPageParams lets the PagedRequest base put
		// them into p before it is serialised.
		addPageParams(p);
		RequestJsonBuilder rjb = new RequestJsonBuilder();

		return rjb.toJsonString(p);
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new H5WorksListResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new H5WorksListParser();
	}
}
