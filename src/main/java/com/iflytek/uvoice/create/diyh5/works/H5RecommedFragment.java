/*
 * Web page fragment for recommended H5 pages. It takes its URL from the arguments when none is
 * set, and uses H5JsBridge for calls from the page. Contact loads the configured contact URL, back
 * closes the activity, and login opens the login screen and reloads the page when that returns.
 */
package com.iflytek.uvoice.create.diyh5.works;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.WebViewFragment;
import com.iflytek.commonbizhelper.webview.JsBridge;
import com.iflytek.uvoice.create.diyh5.H5PageCallback;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.user.LoginActivity;

/**
 * 推荐H5页面（勋章、活动页），页面可分享、登录、联系客服、返回客户端
 */
public class H5RecommedFragment extends WebViewFragment implements H5PageCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 打开本页的入口把地址放在空名的extra里
        Bundle bundle = getArguments();
        // The URL is filled in only when the base class left it empty, and only if arguments
        // exist.
        if (StringUtils.isEmpty(url) && bundle != null) {
            url = bundle.getString("");
        }
    }

    @Override
    protected JsBridge getWebViewClient() {
        return new H5JsBridge(getActivity(), this);
    }

    @Override
    public void onContact() {
        AppBaseConfigResult config = CacheForEverHelper.getAppBaseConfig();
        // Nothing happens when there is no cached config, the contact URL is empty or the web view
        // does not exist yet.
        if (config != null && StringUtils.isNotEmpty(config.contact_url) && webView != null) {
            webView.loadUrl(config.contact_url);
        }
    }

    @Override
    public void onBackToClient() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // The request code 11 matches the check in onActivityResult.
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The page reloads whatever the result code, so it also reloads after a cancelled login.
        if (requestCode == 11) {
            reloadWebView();
        }
    }
}
