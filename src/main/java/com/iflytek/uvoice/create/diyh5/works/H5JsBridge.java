/*
 * Exposes native share, contact, back and login actions to JavaScript running in a WebView. The
 * platform calls JavascriptInterface methods on a background thread, so each method hands its work
 * to the Activity's UI thread with runOnUiThread before touching views or the callback. share
 * parses the page's JSON into a ShareInfo and picks a ShareHelper call from its dest and type
 * values. If dest matches no branch, a ShareDialog opens instead. The class also listens for share
 * results and shows a success or failure toast for any platform.
 */
package com.iflytek.uvoice.create.diyh5.works;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonbizhelper.share.ShareHelper;
import com.iflytek.commonbizhelper.webview.JsBridge;
import com.iflytek.uvoice.biz.ShareDialog;
import com.iflytek.uvoice.biz.ShareInfo;
import com.iflytek.uvoice.create.diyh5.H5PageCallback;
import com.uvoice.peiyinsoftware.R;

public class H5JsBridge extends JsBridge implements ShareHelper.ShareListener
{
    /**
     * Receives the contact, back and login requests. It may be null, and each UI-thread runnable
     * checks it before calling.
     */
    private H5PageCallback callback;
    /**
     * Holds the Context from the constructor so share can check that it is an Activity, post to
     * its UI thread, and show toasts.
     */
    protected Context context2;

    public H5JsBridge(Context context, H5PageCallback callback)
    {
        super(context, callback);
        this.callback = callback;
        this.context2 = context;
    }

    /**
     * Returns without doing anything if the context is not an Activity or the JSON string is
     * empty. Parsing and sharing both run later on the UI thread, so this method returns before
     * the share starts.
     */
    @JavascriptInterface
    public void share(final String jsonString)
    {
        Log.e("RecommedH5JsInject", "share: jsonstring = " + jsonString);
        if (context2 == null || !(context2 instanceof Activity))
        {
            return;
        }
        if (StringUtils.isEmpty(jsonString))
        {
            return;
        }
        ((Activity) context2).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ShareInfo shareInfo;
                try
                {
                    // A JSONException from malformed input is logged and ends the share, so a bad
                    // payload from the page cannot crash the bridge.
                    shareInfo = new ShareInfo(JSON.parseObject(jsonString));
                }
                catch (JSONException e)
                {
                    Log.e("RecommedH5JsInject", "share: invalid json", e);
                    return;
                }
                Log.e("RecommedH5JsInject", "shareInfo: " + shareInfo.title + " " + shareInfo.img + " " + shareInfo.link);
                ShareHelper shareHelper = new ShareHelper(context2, shareInfo.img);
                // dest selects the target and type selects the kind of content. For example, a
                // dest of "2" with a type of "2" calls shareToWxCircle with the image and no link.
                // A dest of "2" with type "1" or any other value shares the link instead.
                if ("1".equals(shareInfo.dest))
                {
                    if ("1".equals(shareInfo.type))
                    {
                        shareHelper.shareUrlToWxFriend(shareInfo.title, shareInfo.desc, shareInfo.link, shareInfo.img, H5JsBridge.this);
                    }
                    else if ("2".equals(shareInfo.type))
                    {
                        shareHelper.shareToWxFriend(shareInfo.title, shareInfo.desc, shareInfo.img, H5JsBridge.this);
                    }
                    else
                    {
                        shareHelper.shareUrlToWxFriend(shareInfo.title, shareInfo.desc, shareInfo.link, shareInfo.img, H5JsBridge.this);
                    }
                }
                else if ("2".equals(shareInfo.dest))
                {
                    if ("1".equals(shareInfo.type))
                    {
                        shareHelper.shareUrlToWxCircle(shareInfo.title, shareInfo.desc, shareInfo.link, shareInfo.img, H5JsBridge.this);
                    }
                    else if ("2".equals(shareInfo.type))
                    {
                        shareHelper.shareToWxCircle(shareInfo.title, shareInfo.desc, shareInfo.img, H5JsBridge.this);
                    }
                    else
                    {
                        shareHelper.shareUrlToWxCircle(shareInfo.title, shareInfo.desc, shareInfo.link, shareInfo.img, H5JsBridge.this);
                    }
                }
                else if ("3".equals(shareInfo.dest))
                {
                    // For dest "3", type "1" and type "2" also pass shareInfo.data. Any other type
                    // falls back to a plain webpage share without data.
                    if ("1".equals(shareInfo.type))
                    {
                        shareHelper.shareMusicToWeibo(shareInfo.title, shareInfo.desc, shareInfo.img, shareInfo.data, shareInfo.link, H5JsBridge.this);
                    }
                    else if ("2".equals(shareInfo.type))
                    {
                        shareHelper.shareVideoToWeibo(shareInfo.title, shareInfo.desc, shareInfo.img, shareInfo.data, shareInfo.link, H5JsBridge.this);
                    }
                    else
                    {
                        shareHelper.shareWebpageToWeibo(shareInfo.title, shareInfo.desc, shareInfo.img, shareInfo.link, H5JsBridge.this);
                    }
                }
                else
                {
                    // Covers a missing dest or any value other than "1", "2" or "3". The user
                    // picks a target in the dialog.
                    new ShareDialog(context2, shareInfo).show();
                }
            }
        });
    }

    /**
     * Like backToClient and login, it only forwards the request to the callback on the UI thread
     * and passes no data from the page.
     */
    @JavascriptInterface
    public void contact()
    {
        LogUtil.debug("RecommedH5JsInject", "contact:");
        ((Activity) context2).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.onContact();
                }
            }
        });
    }

    @JavascriptInterface
    public void backToClient()
    {
        LogUtil.debug("RecommedH5JsInject", "backToClient:  onActivity finish");
        ((Activity) context2).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.onBackToClient();
                }
            }
        });
    }

    @JavascriptInterface
    public void login()
    {
        LogUtil.debug("RecommedH5JsInject", "login:  登录");
        ((Activity) context2).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.onLogin();
                }
            }
        });
    }

    /**
     * Results from every share started in share arrive here, because each ShareHelper call passes
     * this bridge as its listener.
     */
    @Override
    public void onShareSuccess(int platform)
    {
        Toast.makeText(context2, R.string.share_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShareFailed(int platform)
    {
        Toast.makeText(context2, R.string.share_failed, Toast.LENGTH_SHORT).show();
    }
}
