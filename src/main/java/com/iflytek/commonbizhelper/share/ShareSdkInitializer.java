/*
 * Sets up the QQ, WeChat and Weibo share SDKs from app id and key string resources. ShareHelper
 * calls initShareSdks before WeChat and QQ shares and initSinaSdk before Weibo shares, so the
 * setup runs again each time.
 */
package com.iflytek.commonbizhelper.share;

import android.content.Context;

import com.iflytek.commonbizhelper.R;
import com.iflytek.share.ShareConfig;
import com.sina.weibo.sdk.api.a.m;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareSdkInitializer {

	public static void initShareSdks(Context context) {
		/** 初始化手Q分享SDK */
		ShareConfig.initQQ(
				context.getString(R.string.share_QQ_APP_ID));
		/** 初始化微信分享信息 */
		ShareConfig.initWeixin(
				context.getString(R.string.share_WEIXIN_APP_ID),
				null);
		/** 注册微信SDK */
		String weChatAppId = context.getString(R.string.share_WEIXIN_APP_ID);
		// Registers the WeChat app id with the WeChat SDK, under which later share requests are
		// sent.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, weChatAppId, false);
		msgApi.registerApp(weChatAppId);
	}
	
	public static final void initSinaSdk(Context context){
		// The app key, secret and redirect URL all come from string resources; the call after this
		// uses the same app key.
		ShareConfig.initSina(context.getString(R.string.share_SINA_APP_KEY),
				context.getString(R.string.share_SINA_APP_SECRET),
				context.getString(R.string.share_SINA_REDIRECT_URL));
		m.a(context, context
				.getString(R.string.share_SINA_APP_KEY)).a();
	}

}
