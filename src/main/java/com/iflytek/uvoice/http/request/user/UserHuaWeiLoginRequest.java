/*
 * Logs in with an external account's unionId, openId, display name and photo URL. The reply goes
 * through an anonymous parser that first fills the common BaseResult fields and then, if the body
 * holds a "userInfo" object, builds a UserInfo into the nested Result type.
 */
package com.iflytek.uvoice.http.request.user;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

import java.io.IOException;

public class UserHuaWeiLoginRequest extends AuthorizedRequest {
	private String unionId;
	private String openId;
	private String displayName;
	private String photoUrl;

	public UserHuaWeiLoginRequest(String unionId, String openId, String displayName, String photoUrl, ResultCallback l) {
		super(l, "huawei_login");
		this.unionId = unionId;
		this.openId = openId;
		this.displayName = displayName;
		this.photoUrl = photoUrl;
	}

	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		// The keys here are camelCase, unlike the snake_case keys of the other requests in this
		// package, and all four are sent unconditionally.
		p.addStringParam("unionId", unionId);
		p.addStringParam("openId", openId);
		p.addStringParam("displayName", displayName);
		p.addStringParam("photoUrl", photoUrl);

		return new RequestJsonBuilder().toJsonString(p);
	}

	/**
	 * 创建一个空的结果对象
	 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		BaseResult result = new BaseResult();
		return result;
	}

	/**
	 * 获取返回值解析器
	 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new BaseResultParser(){
			@Override
			public BaseResult parse(String json) throws IOException {
				// parserBaseParam(result, json) runs first, so result.body is checked only after
				// that call; the body is then parsed again with fastjson, and userInfo stays null
				// when the body is empty or has no "userInfo" key.
				Result result = new Result();
				parserBaseParam(result, json);
				if (StringUtils.isNotEmpty(result.body)) {
					JSONObject jsonObject = JSON.parseObject(result.body);
					if (jsonObject.containsKey("userInfo")) {
						result.userInfo = new UserInfo(jsonObject.getJSONObject("userInfo"));
					}
				}
				return result;
			}
		};
	}

	/**
	 * Carries the parsed userInfo next to the ordinary BaseResult fields; callers must cast the
	 * parsed result to this type to read it.
	 */
	public static class Result extends BaseResult {
		public UserInfo userInfo;
	}
}
