/*
 * Sends user info to user_update_info. The body holds an app uid, chosen by the same IMEI, Android
 * id and http.agent fallback as the activity report, plus the caller's first-time value and uid.
 * The reply is read as a plain BaseResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

public class UserUpdateInfoRequest extends AuthorizedRequest {

	private String baseUid;
	private int firstTime;
	private String uid;
	
	public UserUpdateInfoRequest(String baseUid, int firstTime, String uid, ResultCallback listener) {
		super(listener, "user_update_info");
		
		this.baseUid = baseUid;
		this.firstTime = firstTime;
		this.uid = uid;
	}

	@Override
	public String getRequestData() {
		
		ProtocolParams params = new ProtocolParams();
		
		String appUid = DeviceInfo.getInstance().imei;
		// IMEI is tried first, then Android id. If both are empty, the http.agent system property
		// is used, with baseUid in front when baseUid is non-empty.
		if(StringUtils.isEmpty(appUid)) {
			appUid = DeviceInfo.getInstance().androidId;
		}
		if(StringUtils.isEmpty(appUid)) {
			if(StringUtils.isNotEmpty(baseUid)) {
				appUid = baseUid + System.getProperty("http.agent");
			} else {
				appUid = System.getProperty("http.agent");
			}
		}
		params.addStringParam("app_uid", appUid);
		// firstTime is sent as the int given. The class puts no limit on its values.
		params.addIntParam("first_time", firstTime);
		params.addStringParam("uid", uid);
		
		return new RequestJsonBuilder().toJsonString(params);
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new BaseResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new BaseResultParser();
	}
}
