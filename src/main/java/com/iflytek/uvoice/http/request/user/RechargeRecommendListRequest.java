/*
 * Queries a page of recharge recommendations under "recharge_recommend_list". Unlike the
 * PagedRequest subclasses in this package, it keeps its own paging fields and writes page_size and
 * page_index itself, next to user_id and qry_mode. RechargeRecommendParser turns the reply into a
 * Recharge_recommend_listResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.RechargeRecommendParser;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;

public class RechargeRecommendListRequest extends AuthorizedRequest{

	private int pageSize;
	private int pageIndex;
	private String userId;
	private int qryMode;
	
	/**  
	[+] 构造方法
	* @param pageSize 查询每页的大小
	* @param pageIndex 查询页数的下标
	* @param userId 用户Id
	* @param qryMode 查询方式
	*/
	public RechargeRecommendListRequest(ResultCallback l, int pageSize,int pageIndex,String userId,int qryMode) {
    	// Watch the argument order: pageSize comes before pageIndex here, the reverse of the
    	// PagedRequest-based list requests in this package.
    	super(l, "recharge_recommend_list");
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.userId = userId;
		this.qryMode = qryMode;
	}
	
	/** 
	[+] 获取请求数据 
	**/
	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		// Every parameter is sent unconditionally, in the order page_size, page_index, user_id,
		// qry_mode; a null userId is passed through unchanged.
		p.addIntParam("page_size", pageSize);
		p.addIntParam("page_index", pageIndex);
		p.addStringParam("user_id", userId);
		p.addIntParam("qry_mode", qryMode);
		RequestJsonBuilder rjb = new RequestJsonBuilder();

		return rjb.toJsonString(p);
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new Recharge_recommend_listResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new RechargeRecommendParser();
	}

}
