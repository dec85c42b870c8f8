/*
 * Receives results from the WeChat SDK. onCreate builds an IWXAPI with the app id, and the
 * launching intent and any later one are handed to it, which calls back onReq or onResp. onResp
 * turns a successful authorization or a share result into a broadcast for other app code, then
 * finishes the activity.
 */
package com.iflytek.uvoice.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.share.ShareConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ShareConfig.WX_APP_ID, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before the SDK parses it.
        setIntent(intent);
        if(api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        // type 1: authorization response, type 2: message share response
        if (resp.getType() == 1) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast happens only for a successful authorization; failed or cancelled
                // authorizations send nothing.
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                final String code = authResp.code;
                Intent intent = new Intent();
                intent.setAction("wx_authorize");
                intent.putExtra("wx_code", code);
                // Sent as a normal broadcast limited to this package, unlike the share results,
                // which go through LocalBroadcastManager.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        } else if (resp.getType() == 2) {
            Intent intent = new Intent();
            // Error codes other than these three leave the action unset, and the intent is still
            // broadcast below.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    intent.setAction("sharewxerror");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    intent.setAction("sharewxsuccess");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    intent.setAction("sharewxcancel");
                    break;
            }
            intent.putExtra("KEY_SHARE_ID", "weixin_circle");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Runs for every response, including types neither branch handles.
        finish();
    }


}
