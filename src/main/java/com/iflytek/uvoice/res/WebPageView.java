/*
 * Hosts a full-page WebView inside an activity controller: createContentView builds a progress bar
 * and a WebView, configures it and loads the normalized start URL. Navigation goes through
 * shouldOverrideUrlLoading, which hands phone, app-specific and payment-app schemes to other
 * activities and reloads http(s) pages itself with a Referer taken from lastUrl. Pages call into
 * the app through three JavaScript objects: peiyinge closes the page, ToneExt downloads and sets
 * ringtones or reports the signed-in user, and kyapp is handled by ShareJsBridge.
 * onDestroyController detaches and destroys the WebView.
 */
package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.system.ScreenSize;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.config.UserSession;
import com.iflytek.lib.localringset.inter.RingSetListener;
import com.iflytek.lib.localringset.inter.RingSetter;
import com.iflytek.uvoice.biz.ShareJsBridge;
import com.iflytek.uvoice.create.output.OutputSaver;
import com.iflytek.uvoice.user.LoginActivity;
import com.uvoice.peiyinsoftware.R;

import java.util.HashMap;
import java.util.Map;

public class WebPageView extends ActivityController {
    private String title;
    private String url;
    private ProgressBar progressBar;
    private WebView webView;
    private RelativeLayout webLayout;
    private RelativeLayout containerLayout;
    /**
     * Address of the page last loaded through this controller; it is sent as the Referer of the
     * next http(s) navigation and then replaced by that navigation's URL.
     */
    private String lastUrl;
    /**
     * Kept in a field so the save callback can read the downloaded file path from the same saver
     * that ran the download; each new setRing call replaces it.
     */
    private OutputSaver ringMaker;

    public WebPageView(AnimationActivity activity, String title, String url) {
        super(activity);
        this.title = title;
        if (StringUtils.isNotEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) this.url = "http://" + url;
            else this.url = url;
        }
    }

    /**
     * Progress values come from the chrome client as 0 to 100, the same range that is set as the
     * bar's maximum.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The progress bar is created before the WebView because the client callbacks set up in
     * initWebView show, hide and update it; lastUrl is seeded with the start URL so the first
     * followed link carries it as Referer.
     */
    @Override
    protected View createContentView() {
        View contentView = View.inflate(activity, R.layout.common_h5_layout, null);
        webLayout = (RelativeLayout) contentView.findViewById(R.id.web_layout);
        initProgressBar();

        containerLayout = (RelativeLayout) contentView.findViewById(R.id.h5_container);
        initWebView(containerLayout);

        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
        lastUrl = url;
        return contentView;
    }

    private void initProgressBar() {
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.h5_progress));
        // Spans the full width at a fixed height of 3 dp, converted to pixels for the current
        // screen density.
        RelativeLayout.LayoutParams progParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(3.0F, activity));
        webLayout.addView(progressBar, progParams);
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView(RelativeLayout container) {
        webView = new WebView(activity);
        android.widget.RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(webView, webViewParams);

        // Returning false after taking focus leaves the touch to the WebView itself; gaining focus
        // also runs the scale listener below.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.requestFocus();
                return false;
            }
        });

        // The back key is consumed only on key-down while the page has history to return to;
        // otherwise false lets the activity handle back as usual.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        // On each focus gain the default zoom scale is forced to the screen width divided by 480
        // through reflection, so a 1080 px wide screen gives 2.25. It first looks for
        // mDefaultScale on WebView and, when that field does not exist, on the object held in
        // mZoomManager; any reflection error is only printed and the scale stays unchanged.
        webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        java.lang.reflect.Field field = WebView.class.getDeclaredField("mDefaultScale");
                        field.setAccessible(true);
                        field.setFloat(webView, (float) activity.getWindowManager()
                                .getDefaultDisplay().getWidth() / 480);
                    } catch (SecurityException e1) {
                        e1.printStackTrace();
                    } catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        try {
                            java.lang.reflect.Field field = WebView.class.getDeclaredField("mZoomManager");
                            field.setAccessible(true);
                            Object zoomManager = field.get(webView);

                            java.lang.reflect.Field field2 = field.getType().getDeclaredField("mDefaultScale");
                            field2.setAccessible(true);
                            field2.setFloat(zoomManager, (float) activity.getWindowManager().getDefaultDisplay().getWidth() /
                                    480);
                        } catch (SecurityException e1) {
                            e1.printStackTrace();
                        } catch (IllegalArgumentException | IllegalAccessException ee) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });

        WebSettings set = webView.getSettings();
        // Pages are always fetched from the network instead of the HTTP cache, while JavaScript,
        // file access, web databases stored in the app's private database directory and
        // geolocation are turned on.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus(View.FOCUS_DOWN);
        set.setJavaScriptEnabled(true);
        set.setAllowFileAccess(true);
        set.setDatabaseEnabled(true);
        set.setDatabasePath(activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        set.setGeolocationEnabled(true);
        // The app's suffix, built from the webview_ua format resource, is appended after the
        // default user agent with a space between them, so servers still see the stock string
        // first.
        String useragent = set.getUserAgentString() + " " + String.format(activity.getString(R.string.webview_ua), "1.0.35");
        LogUtil.debug("cyli8", "buildWebView: " + useragent);
        set.setUserAgentString(useragent);
        set.setUseWideViewPort(true);
        set.setAppCacheEnabled(true);

        // From API 21, HTTPS pages may load HTTP subresources without them being blocked.
        if (Build.VERSION.SDK_INT >= 21) {
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            // After each page load the bar is hidden; if the launching intent set
            // informThirdExitOpenability, a script element is appended whose function calls
            // peiyinge.informThirdExitOpenability, which reaches ExitJsInterface and finishes the
            // activity. evaluateJavascript is used from API 19, a javascript: URL before it.
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                hideProgress();
                Intent intent = activity.getIntent();
                if (intent.getBooleanExtra("informThirdExitOpenability", false)) {
                    String js = "var newscript = document.createElement(\"script\");";
                    js += "newscript.text = function informThirdExitOpenability(){peiyinge.informThirdExitOpenability();};";
                    js += "document.body.appendChild(newscript);";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        webView.evaluateJavascript(js, null);
                    else
                        webView.loadUrl("javascript:" + js);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                showProgress();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } else if (url.startsWith("uvoice:")) {
                    if (url.equals("uvoice://action/closepage")) {
                        activity.finish();
                    } else {
                        Intent intent = new Intent(activity,
                                StartUpClientTransitActivity.class);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                    }
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // If no app accepts the payment link, the exception turns into a dialog whose
                    // positive button opens the payment app's download page through a view intent.
                    final Activity hostActivity = activity;

                    try {
                        hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(hostActivity).setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }

                    return true;
                } else if (url.startsWith("weixin://")) {
                    Activity hostActivity = activity;
                    try {
                        hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(hostActivity)
                                .setMessage("未检测到微信客户端，请安装后重试。")
                                .setPositiveButton("确定", null).show();
                    }
                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Reloading by hand lets each request carry the previous page as Referer:
                    // going from page A to page B loads B with Referer A and then makes B the
                    // lastUrl.
                    Map<String, String> extraHeaders = new HashMap<>();
                    if (lastUrl != null) extraHeaders.put("Referer", lastUrl);                         //给http添加Referer
                    webView.loadUrl(url, extraHeaders);

                    lastUrl = url;
                }
                return true;
            }
        });

        webView.setWebChromeClient(chromeClient);

        // The initial scale is a percentage relative to a 480 px wide layout: a 1080 px wide
        // screen gives 1080 / 480 * 100 = 225.
        int initialScale = (int) (ScreenSize.getScreenSize(activity).width / 480f * 100);
        webView.setInitialScale(initialScale);

        // These names are the global objects page scripts call, such as
        // peiyinge.informThirdExitOpenability() or ToneExt.setRing(json).
        webView.addJavascriptInterface(new ExitJsInterface(), "peiyinge");
        webView.addJavascriptInterface(new ToneJsBridge(), "ToneExt");
        webView.addJavascriptInterface(new ShareJsBridge(activity), "kyapp");

        // 线上关闭调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        // This setting is static, so it turns debugging off for every WebView in the process,
	        // not only this one.
	        WebView.setWebContentsDebuggingEnabled(false);
        }


        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // 开启支持第三方cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptCookie applies to the whole app, while third-party cookies are enabled per
        // WebView and only from API 21.
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public CharSequence getTitle() {
        // Falls back to the app_name resource when no title was given.
        return StringUtils.isEmpty(title) ? activity.getResources().getString(R.string.app_name) : title;
    }

    @Override
    public void onDialogEvent(DialogCallback callback, int resultCode) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * The WebView is detached from its container, hidden and emptied before destroy is called, so
     * it no longer sits in the view tree when it is torn down.
     */
    @Override
    public void onDestroyController() {
        super.onDestroyController();
        containerLayout.removeAllViews();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Forwards load progress to the bar; onShowCustomView is left empty, so a page's request to
     * show a custom full-screen view is not displayed.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            updateProgress(newProgress);
        }
    };

    /**
     * Exposed as peiyinge; any page call to it, including the one injected in onPageFinished,
     * finishes the host activity.
     */
    private class ExitJsInterface {
        @JavascriptInterface
        public void informThirdExitOpenability() {
            activity.finish();
        }
    }

    /**
     * Exposed as ToneExt. Its methods are invoked on a WebView background thread rather than the
     * UI thread, which is why toasts are posted through runOnUiThread.
     */
    public class ToneJsBridge {
        /**
         * 铃声设置
         */
		@JavascriptInterface
		public void setRing(String args) {
			Log.e("jaja", args);
			try {
				// Expects a JSON object with name, url, type, skey and format; a missing or
				// non-numeric type fails when it is unboxed, and the outer catch ends the call
				// with nothing downloaded.
				JSONObject jobj = JSONObject.parseObject(args);

				jobj.getString("rno");
				final String name = jobj.getString("name");
				String url = jobj.getString("url");
				final int type = jobj.getInteger("type");
				final String skey = jobj.getString("skey");
				final String format = jobj.getString("format");
				// saveWork downloads the file, then onSuccess passes its path with the page's
				// name, skey, format and type to RingSetter, and the setter's result is toasted as
				// success or failure; a failed download shows a download-failed toast instead.
				ringMaker = new OutputSaver(activity,
						new OutputSaver.SaveCallback() {
                            @Override
                            public void onSuccess() {
                                try {
                                    RingSetter.setRing(activity,
                                            ringMaker.getFilePath(),
                                            name, skey, format, type,
                                            new RingSetListener() {
                                                @Override
                                                public void onResult(final boolean success, final int code) {
                                                    try {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (success) {
                                                                    Toast.makeText(activity,
                                                                            "设置成功",
                                                                            Toast.LENGTH_LONG)
                                                                            .show();
                                                                } else {
                                                                    Toast.makeText(
                                                                            activity,
                                                                            "设置失败，请重试",
                                                                            Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure() {
                                try {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity,
                                                    "铃声下载失败", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

				ringMaker.saveWork(name, url, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 同步返回当前用户信息的 JSON，未登录时返回 null
		 */
		@JavascriptInterface
		public String getAppUserInfo() {
			try {
				// The JSON holds userid and, only when a display name is set, name; an exception
				// while reading the session also yields null.
				String userId = UserSession.getInstance().getUserId();
				String userName = UserSession.getInstance().getDisplayName();
				if (!TextUtils.isEmpty(userId)) {
					JSONObject object = new JSONObject();
					object.put("userid", userId);
					if (!TextUtils.isEmpty(userName)) {
						object.put("name", userName);
					}
                     
                    return object.toJSONString();
				}
			} catch (Exception e) {
                e.printStackTrace();
            }
            return null;
		}
		
		@JavascriptInterface
		public void openAppLogin() {
			try {
                 // Starts the login screen with the push-left-in and push-right-out animations; a
                 // failure to start it is only printed.
                 Intent intent = new Intent(activity, LoginActivity.class);
                 activity.startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
    }
}
