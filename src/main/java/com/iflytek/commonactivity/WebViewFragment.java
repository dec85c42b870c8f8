/*
 * Shows one web page in a WebView. The page address and title come from the arguments read in
 * onCreate, and onCreateView builds the WebView through WebViewHelper, puts it in the container
 * and loads the address. The fragment is the helper's listener and callback, so page start,
 * progress and finish drive the progress bar. A JsBridge, created once and reused, is handed to
 * the helper, and getBaseInfo answers with app and user details as JSON. Pausing and resuming call
 * the page's pauseBgm and resumeBgm functions through loadUrl.
 */
package com.iflytek.commonactivity;

import com.uvoice.peiyinsoftware.R;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;

import com.iflytek.common.util.log.LogUtil;

import com.iflytek.commonactivity.mvp.BasePresenter;

import com.iflytek.commonbizhelper.webview.JsBridge;
import com.iflytek.commonbizhelper.webview.WebViewCallback;
import com.iflytek.commonbizhelper.webview.WebViewHelper;

import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.UserSession;

/**
 * h5界面
 */
public class WebViewFragment<T extends BasePresenter> extends BaseFragment<T> implements WebViewCallback, WebViewHelper.Callback, WebViewHelper.Listener {

    protected String url;
    protected ProgressBar progressBar;
    protected WebView webView;
    protected RelativeLayout webViewContainer;
    protected String title;

    private WebViewHelper webViewHelper;
    private JsBridge webViewClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, both url and title stay null.
            url = bundle.getString("key_webview_url");
            LogUtil.error("WebViewFragment", "h5地址: " + url);
            title = bundle.getString("key_webview_title");
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses that override getLayoutId must keep the web_view_pb and webview_layout ids. A
        // missing container makes initWebView fail on addView, while a missing progress bar only
        // turns off the progress updates.
        View rootView = inflater.inflate(getLayoutId(), null);
        initViews(rootView);
        initWebView(webViewContainer);
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
        return rootView;
    }

    protected void initViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.web_view_pb);
        webViewContainer = (RelativeLayout) view.findViewById(R.id.webview_layout);
    }

    protected int getLayoutId() {
        return R.layout.lib_view_fragment_webview;
    }

    protected void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    protected void initWebView(RelativeLayout webViewContainer) {
        // A WebView left from an earlier onCreateView is detached and destroyed before a new
        // helper and WebView replace it.
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        webViewHelper = new WebViewHelper(getContext());
        webViewHelper.setListener((WebViewHelper.Listener) this);
        webViewHelper.setCallback((WebViewHelper.Callback) this);
        // getWebViewClient reuses the bridge kept in webViewClient, so a recreated WebView gets
        // the same JsBridge. A subclass override may return null, and then no bridge is set.
        webViewClient = getWebViewClient();
        if (webViewClient != null) {
            webViewHelper.setJsBridge(webViewClient);
        }
        webView = webViewHelper.createWebView(false);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewContainer.addView(webView, flp);
    }

    protected JsBridge getWebViewClient() {
        if (webViewClient == null) {
            webViewClient = new JsBridge(getContext(), this);
        }
        return webViewClient;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
    }

    @Override
    public void onPageReady() {
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUrlChanged(WebView webView, String url) {

    }

    @Override
    public boolean shouldIntercept() {
        return false;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, final String message, JsResult jsResult) {
        return false;
    }

    @Override
    public String getBaseInfo() {
        // Builds {"ci": common params, "ex": extras}. With the default extras the result has the
        // shape {"ci":{"v":…,"cn":…,"appId":…,"os":"0","usid":…},"ex":{}}, and subclasses add
        // page-specific fields by overriding getExtraParams.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ci", createCommonParams());
        jsonObject.put("ex", getExtraParams());
        return jsonObject.toJSONString();
    }

    private JSONObject createCommonParams() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("v", DeviceInfo.getInstance().appVersion);
        jsonObject.put("cn", AppConfig.channelId);
        jsonObject.put("appId", AppConfig.productId);
        jsonObject.put("os", "0");
        jsonObject.put("usid", UserSession.getInstance().getUserId());
        return jsonObject;
    }

    protected JSONObject getExtraParams() {
        return new JSONObject();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first show, shortly after onCreateView has started loading the page.
        resumeBgm();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseBgm();
    }

    /**
     * 通知页面恢复背景音乐
     */
    protected void resumeBgm() {
        if (webView != null) {
            // The page function is invoked by loading the script URL that WebViewHelper.buildJsUrl
            // builds for it, with an empty argument.
            String resumeUrl = WebViewHelper.buildJsUrl("resumeBgm", "");
            LogUtil.debug("devtag", "resumeBgm: url = " + resumeUrl);
            webView.loadUrl(resumeUrl);
        }
    }

    /**
     * 通知页面暂停背景音乐
     */
    protected void pauseBgm() {
        if (webView != null) {
            String pauseUrl = WebViewHelper.buildJsUrl("pauseBgm", "");
            LogUtil.debug("devtag", "pauseBgm: url = " + pauseUrl);
            webView.loadUrl(pauseUrl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes onCreateView ran, since webViewContainer is set only there; the WebView is
        // removed from its container before it is destroyed.
        webViewContainer.removeAllViews();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
