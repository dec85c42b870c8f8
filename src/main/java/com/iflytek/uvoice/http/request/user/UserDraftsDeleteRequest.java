/*
 * Deletes several drafts in one call under "user_drafts_del" and reads back a plain BaseResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

import java.util.ArrayList;

/**
 * [+]批量删除草稿 
 * 
 *
 */
public class UserDraftsDeleteRequest extends AuthorizedRequest{
	/**
	 * The caller's list is stored as it is, not copied, and it is read only when the body is
	 * built.
	 */
	private ArrayList<String> draftsIds;
	
	public UserDraftsDeleteRequest(ResultCallback l, ArrayList<String> draftsIds) {
		super(l, "user_drafts_del");
		this.draftsIds = draftsIds;
	}
	
	// 获取请求数据 
	@Override
	public String getRequestData() {
		// No parameter object is built; null is passed in its place, and the draft ids are
		// attached as the "drafts_ids" list.
		return new RequestJsonBuilder().toJsonString(null, draftsIds, "drafts_ids");
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new BaseResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new BaseResultParser();
	}

}
