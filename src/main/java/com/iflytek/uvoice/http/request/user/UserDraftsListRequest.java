/*
 * Lists one page of drafts under "user_drafts_list_qry", filtered by draftsType and with a flag
 * for the total count. UserDraftsListParser turns the reply into a User_drafts_list_qryResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.PagedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.UserDraftsListParser;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;

/**
 * [+] 获取草稿列表
 * 
 *
 */
public class UserDraftsListRequest extends PagedRequest {
	private int draftsType;
	private int needTotalCount;
	
	public UserDraftsListRequest(ResultCallback l, int pageIndex, int pageSize, int draftsType, int needTotalCount) {
		super(l, "user_drafts_list_qry");
		this.draftsType = draftsType;
		this.needTotalCount = needTotalCount;
		// pageIndex and pageSize belong to PagedRequest and are set after super returns; note that
		// the constructor takes pageIndex before pageSize.
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new User_drafts_list_qryResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new UserDraftsListParser();
	}

	/** 获取请求数据 **/
	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		p.addIntParam("drafts_type", draftsType);
		p.addIntParam("need_total_count", needTotalCount);
		// The page values go into the same parameter object, after drafts_type and
		// need_total_count.
		addPageParams(p);
		RequestJsonBuilder rjb = new RequestJsonBuilder();

		return rjb.toJsonString(p);
	}

}
