/*
 * Stores a QQ login's open id, token and expiry deadline in private preferences.
 */
package com.iflytek.share.qq;

import android.content.Context;
import android.content.SharedPreferences;

public class QqAuthorizeConfig {
	public static void saveAuthorizeInfo(Context ctx,String openId,String token,String expiresin){
		SharedPreferences sp = ctx.getSharedPreferences("qq_authorize_config.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("openid", openId);
		editor.putString("accesstoken", token);
		// Turns the seconds string into an absolute epoch-millis deadline, e.g. "7200" gives now +
		// 7,200,000; non-numeric input throws before commit, saving nothing.
		editor.putLong("expiresin", System.currentTimeMillis()+ Long.parseLong(expiresin)*1000L);
		editor.commit();
	}
}
