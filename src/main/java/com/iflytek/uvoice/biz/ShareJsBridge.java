/*
 * JavaScript bridge that lets a web page request a share by passing a JSON string. The call is
 * moved onto the Activity's UI thread, parsed into ShareInfo, and routed by its dest field through
 * a new ShareHelper straight to the WeChat friend, WeChat circle or Weibo calls, with type
 * selecting the variant as in ShareDialog; any other dest opens ShareDialog. Results from the
 * helper come back to this object and are shown as toasts.
 */
package com.iflytek.uvoice.biz;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.share.ShareHelper;
import com.uvoice.peiyinsoftware.R;

public class ShareJsBridge implements ShareHelper.ShareListener {
    public static final String INJECT_OBJECT_ALIAS = "kyapp";
    private Context context;

    public ShareJsBridge(Context context) {
        this.context = context;
    }

    /**
     * JavaScript calls arrive on a background thread rather than the UI thread, hence the hop
     * through runOnUiThread before touching helpers or dialogs.
     */
    @JavascriptInterface
    public void share(final String jsonString) {
        Log.e("ShareJsInject","share: jsonstring = "+ jsonString);
        // Without an Activity context, or with empty input, the request is dropped without any
        // toast.
        if(context == null || !(context instanceof Activity) || StringUtils.isEmpty(jsonString)) return ;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing runs on the UI thread; malformed JSON is dropped there, not reported to
                // the calling script.
                ShareInfo shareInfo;
                try {
                    shareInfo = new ShareInfo(JSON.parseObject(jsonString));
                } catch (JSONException e) {
                    Log.e("ShareJsInject", "share: invalid json", e);
                    return;
                }
                Log.e("ShareJsInject","shareInfo: "+shareInfo.title + " " + shareInfo.img +" " + shareInfo.link);
                // A fresh helper per request, built with the share image, with this bridge as
                // listener.
                final ShareHelper shareHelper = new ShareHelper(context, shareInfo.img);
                // dest "1" uses the WxFriend calls, "2" the WxCircle calls, "3" the Weibo calls;
                // null or any other value falls to the dialog. Example: {"dest":"3","type":"2"}
                // takes shareVideoToWeibo.
                if ("1".equals(shareInfo.dest)) {
                    if ("1".equals(shareInfo.type)) {
                        shareHelper.shareUrlToWxFriend(shareInfo.title, shareInfo.desc, shareInfo.data, shareInfo.link, ShareJsBridge.this);
                    } else if ("2".equals(shareInfo.type)) {
                        shareHelper.shareToWxFriend(shareInfo.title, shareInfo.desc, shareInfo.link, ShareJsBridge.this);
                    } else {
                        shareHelper.shareToWxFriend(shareInfo.title, shareInfo.desc, shareInfo.link, ShareJsBridge.this);
                    }
                } else if ("2".equals(shareInfo.dest)) {
                    if ("1".equals(shareInfo.type)) {
                        shareHelper.shareUrlToWxCircle(shareInfo.title, shareInfo.desc,  shareInfo.data, shareInfo.link, ShareJsBridge.this);
                    } else if ("2".equals(shareInfo.type)) {
                        shareHelper.shareToWxCircle(shareInfo.title, shareInfo.desc, shareInfo.link, ShareJsBridge.this);
                    } else {
                        shareHelper.shareToWxCircle(shareInfo.title, shareInfo.desc,  shareInfo.link, ShareJsBridge.this);
                    }
                } else if ("3".equals(shareInfo.dest)) {
                    if ("1".equals(shareInfo.type)) {
                        shareHelper.shareMusicToWeibo(shareInfo.title, shareInfo.desc, shareInfo.desc, shareInfo.data, shareInfo.link, ShareJsBridge.this);
                    } else if ("2".equals(shareInfo.type)) {
                        shareHelper.shareVideoToWeibo(shareInfo.title, shareInfo.desc, shareInfo.desc, shareInfo.data, shareInfo.link, ShareJsBridge.this);
                    } else {
                        shareHelper.shareWebpageToWeibo(shareInfo.title, shareInfo.desc, shareInfo.desc, shareInfo.link, ShareJsBridge.this);
                    }
                } else {
                    // The dialog gets the whole ShareInfo, so its own buttons apply the same type
                    // rules.
                    ShareDialog dialog = new ShareDialog(context, shareInfo);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onShareSuccess(int targetType) {
        // Toasts use the constructor's context; share results only surface here, never to the
        // page.
        Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShareFailed(int targetType) {
        Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
    }

}
