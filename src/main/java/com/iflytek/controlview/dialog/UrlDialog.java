/*
 * A BaseDialog that loads url into a WebView in onCreate and closes on its confirm button. show
 * does nothing while the given activity is finishing.
 */
package com.iflytek.controlview.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.controlview.R;

/**
 * 在对话框里打开一个网页（如规则说明），关闭按钮关闭它；页面内的链接仍在对话框里打开
 */
public class UrlDialog extends BaseDialog implements View.OnClickListener {

    private final Activity activity;
    private final String url;

    public UrlDialog(Context context, Activity activity, String url) {
        super(context);
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uibase_url_dialog);
        WebView webView = (WebView) findViewById(R.id.uibase_dialog_web);
        // Setting a plain WebViewClient keeps followed links loading inside this WebView instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        findViewById(R.id.uibase_dialog_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void show() {
        // Adding a dialog window to a finishing activity can fail, so the call is skipped. A null
        // activity skips the check and shows as usual.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        super.show();
    }
}
