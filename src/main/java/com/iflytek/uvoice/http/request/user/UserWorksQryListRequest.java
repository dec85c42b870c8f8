/*
 * Lists one page of voice works under "user_works_qry_list", filtered by speaker type and always
 * asking for the data list. UserWorksListParser turns the reply into a Qry_user_works_listResult.
 */
package com.iflytek.uvoice.http.request.user;

import android.util.Log;

import com.iflytek.domain.http.PagedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.UserWorksListParser;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;

public class UserWorksQryListRequest extends PagedRequest {
	/**
	 * Kept as a String and sent as a string parameter, not an int, exactly as the caller passes
	 * it.
	 */
	private String needTotalCount;
	private int speakerType;

    public UserWorksQryListRequest(ResultCallback l, int pageIndex, int pageSize,String need_total_count,int aSpeakerType) {
    	super(l, "user_works_qry_list");
    	this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		needTotalCount = need_total_count;
		speakerType = aSpeakerType;
		// Logs every constructor argument, including the callback's toString, at debug level under
		// the tag "url".
		Log.d("url", "Qry_user_works_listRequest() called with: l = [" + l + "], pageIndex = [" + pageIndex + "], pageSize = [" + pageSize + "], need_total_count = [" + need_total_count + "], speaker_type = ["+speakerType+"]");
	}


	/** 
	[+] 获取请求数据 
	**/
	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		p.addStringParam("need_total_count",needTotalCount);
		// need_data_list is always sent as "1", whatever the caller passes.
		p.addStringParam("need_data_list", "1");
		p.addIntParam("speaker_type", speakerType);
		addPageParams(p);
		RequestJsonBuilder rjb = new RequestJsonBuilder();
		return rjb.toJsonString(p);
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new Qry_user_works_listResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new UserWorksListParser();
	}

}
