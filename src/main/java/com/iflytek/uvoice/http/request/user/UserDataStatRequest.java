/*
 * Fetches user statistics under "user_data_stat". Four int flags choose which groups of counts the
 * server should include, and UserDataStatParser turns the reply into a User_data_statResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.UserDataStatParser;
import com.iflytek.uvoice.http.result.user.User_data_statResult;

/**
 * [+]获取用户收藏及作品统计接口
 * 
 *
 */
public class UserDataStatRequest extends AuthorizedRequest{
	/**
	 * The =0 initialisers are always overwritten by the only constructor, so each flag holds
	 * whatever the caller passed.
	 */
	private int need=0;
	private int needWorks=0;
	private int needFav=0;
	private int needDrafts=0;

	/**  
	[+] 构造方法
	* @param need 是否需要普通的统计数据
	* @param needWorks 是否需要作品统计
	* @param needFav 是否需要喜欢的作品数
	* @param needDrafts 是否需要草稿数
	*/
	public UserDataStatRequest(ResultCallback l, int need,
                               int needWorks, int needFav, int needDrafts) {
		super(l, "user_data_stat");
		this.need = need;
		this.needWorks = needWorks;
		this.needFav = needFav;
		this.needDrafts = needDrafts;
	}
	
	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new User_data_statResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new UserDataStatParser();
	}

	/** 获取请求数据 **/
	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		// Every flag is sent, including zeros, so the server always receives all four keys: for
		// example, (1, 0, 1, 0) sends need=1, need_works=0, need_fav=1 and need_drafts=0.
		p.addIntParam("need", need);
		p.addIntParam("need_works", needWorks);
		p.addIntParam("need_fav", needFav);
		p.addIntParam("need_drafts", needDrafts);
		RequestJsonBuilder rjb = new RequestJsonBuilder();

		return rjb.toJsonString(p);
	}

}
