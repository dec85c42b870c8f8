/*
 * Queries liked works under "user_favorite_qry", sending a works id and a need_works flag;
 * UserFavoriteParser fills a User_favorite_qryResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.UserFavoriteParser;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;

/**
 * [+]获取喜欢的作品
 * 
 *
 */
public class UserFavoriteRequest extends AuthorizedRequest{
	private String worksId;
	/**
	 * An int flag sent as need_works exactly as given.
	 */
	private int needWorks;

	/**  
	[+] 构造方法
	 */
	public UserFavoriteRequest(ResultCallback l, String worksId, int needWorks) {
		super(l, "user_favorite_qry");
		this.worksId = worksId;
		this.needWorks = needWorks;
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new UserFavoriteParser();
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new User_favorite_qryResult();
	}

	/** 获取请求数据 **/
	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		// Both values are sent unconditionally, so a null worksId is passed to addStringParam
		// rather than left out.
		p.addStringParam("works_id", worksId);
		p.addIntParam("need_works", needWorks);
		RequestJsonBuilder rjb = new RequestJsonBuilder();

		return rjb.toJsonString(p);
	}

}
