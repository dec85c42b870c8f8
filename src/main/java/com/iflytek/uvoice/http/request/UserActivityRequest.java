/*
 * Reports device identity to the user_activity endpoint. getRequestData picks an app uid by
 * falling back from IMEI to Android id to the http.agent system property. It then sends that uid
 * together with the IMEI, channel and device id, and the reply is read as a plain BaseResult.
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

public class UserActivityRequest extends AuthorizedRequest {

	private String baseUid;
	
	public UserActivityRequest(String baseUid, ResultCallback listener) {
		super(listener, "user_activity");
		
		this.baseUid = baseUid;
	}

	@Override
	public String getRequestData() {
		ProtocolParams params = new  ProtocolParams();
		String appUid = DeviceInfo.getInstance().imei;
		// The fallback order is IMEI, then Android id, then http.agent, prefixed with baseUid when
		// baseUid is non-empty. For example, with no IMEI or Android id and a baseUid of "u1",
		// app_uid becomes "u1" followed by the agent string. If the property is unset, Java
		// concatenation yields "u1null".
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
		// device_id takes the IMEI directly, without the fallback used for app_uid.
		params.addStringParam("device_id", DeviceInfo.getInstance().imei);
		params.addStringParam("bundle_id", DeviceInfo.getInstance().channel);
		params.addStringParam("mac_id", DeviceInfo.getInstance().deviceId);
		params.addStringParam("os", "android");
		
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
