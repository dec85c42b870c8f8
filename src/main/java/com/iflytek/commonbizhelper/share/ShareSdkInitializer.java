package com.iflytek.commonbizhelper.share;

import android.content.Context;

import com.iflytek.commonbizhelper.R.StringRes;
import com.iflytek.share.ShareConfig;
import com.sina.weibo.sdk.api.a.m;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareSdkInitializer {

	/**
	 * Sets up the QQ and WeChat share settings from string resources and registers the WeChat app
	 * ID. ShareHelper calls it before every WeChat or QQ share.
	 */
	public static void initShareSdks(Context context) {
		/** 初始化手Q分享SDK */
		ShareConfig.initQQ(
				context.getString(StringRes.share_QQ_APP_ID));
		/** 初始化微信分享信息 */
		ShareConfig.initWeixin(
				context.getString(StringRes.share_WEIXIN_APP_ID),
				null);
		/** 注册微信SDK */
		String weChatAppId = context.getString(StringRes.share_WEIXIN_APP_ID);
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, weChatAppId, false);
		msgApi.registerApp(weChatAppId);
	}
	
	/**
	 * Sets up Sina from its key, secret and redirect URL resources. ShareHelper calls it before
	 * every Weibo share.
	 */
	public static final void initSinaSdk(Context context){
		ShareConfig.initSina(context.getString(StringRes.share_SINA_APP_KEY),
				context.getString(StringRes.share_SINA_APP_SECRET),
				context.getString(StringRes.share_SINA_REDIRECT_URL));
		m.a(context, context
				.getString(StringRes.share_SINA_APP_KEY)).a();
	}

}
