/*
 * Activity that passes its launching intent, and any later one, to the handle returned by m.a,
 * with itself as the callback. When the callback a runs, it sends a local broadcast chosen by the
 * response and finishes.
 */
package com.iflytek.uvoice.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.share.ShareConfig;
import com.sina.weibo.sdk.api.a.c;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.m;

public class SinaWbShareActivity extends Activity implements e.a_2 {

	private f shareApi = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		shareApi = m.a(this,ShareConfig.SINA_APP_KEY);
		shareApi.a();
		shareApi.a(getIntent(), this); //handle share result
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		shareApi.a(intent, this);
    }

	@Override
	public void a(c response) {
		Intent intent = new Intent();
		// Values 0, 1 and 2 of response.b select the success, cancel and error actions. Any other
		// value sends an intent with no action.
		switch (response.b) {
		case 0:
			intent.setAction("sharewxsuccess");
			break;

		case 1:
			intent.setAction("sharewxcancel");
			break;

		case 2:
			intent.setAction("sharewxerror");
			break;
		default:
			break;
		}
		
		// The extra tags the broadcast with this target. Only receivers registered with
		// LocalBroadcastManager in this process get it.
		intent.putExtra("KEY_SHARE_ID", "sina_weibo");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}

}
