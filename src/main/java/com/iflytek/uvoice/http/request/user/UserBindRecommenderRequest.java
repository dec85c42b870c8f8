/*
 * Binds an inviter to the current user under "user_bind_recommender", sending the mode, the
 * inviter code and a phone number. UserBindRecommenderParser turns the reply into a
 * User_bind_recommenderResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.UserBindRecommenderParser;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;

/**
 * [+]绑定邀请人
 * 
 *
 */
public class UserBindRecommenderRequest extends AuthorizedRequest{

	/**
	 * These fields are public and are read only when getRequestData builds the body, so a caller
	 * can change them after construction and before the request is sent.
	 */
	public int recommendMode;
	public String recommenderCode;
	public String phoneNo;
	
	/**  
	[+] 构造方法
	* @param recommendMode 方式
	* @param recommenderCode 邀请码号
	* @param phoneNo 手机号码
	*/
	public UserBindRecommenderRequest(ResultCallback l, int recommendMode,String recommenderCode,String phoneNo) {
		super(l, "user_bind_recommender");
		this.recommendMode = recommendMode;
		this.recommenderCode = recommenderCode;
		this.phoneNo = phoneNo;
	}
	
	/** 
	[+] 获取请求数据 
	**/
	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		// All three parameters are sent every time, whatever the mode; null strings are passed to
		// addStringParam unchanged.
		p.addIntParam("recommend_mode", recommendMode);
		p.addStringParam("recommender_code", recommenderCode);
		p.addStringParam("phone_no", phoneNo);
		RequestJsonBuilder rjb = new RequestJsonBuilder();

		return rjb.toJsonString(p);
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new User_bind_recommenderResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new UserBindRecommenderParser();
	}

}
