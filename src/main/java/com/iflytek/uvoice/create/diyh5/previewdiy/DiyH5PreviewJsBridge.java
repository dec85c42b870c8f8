/*
 * Exposes methods that the preview page's JavaScript can call. Page hidden and page shown are
 * relayed to the preview fragment on the UI thread. firstpageImg decodes the cover image the page
 * sends, writes it to a fixed file in the cache directory and passes that file's path to the
 * fragment. The context is cast to Activity for runOnUiThread, so the bridge must be built with an
 * Activity context.
 */
package com.iflytek.uvoice.create.diyh5.previewdiy;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonbizhelper.webview.JsBridge;

import java.io.File;
import java.io.FileOutputStream;

/**
 * H5预览页面的JS接口：页面切到后台/前台，交回封面图片（data url或base64）
 */
public class DiyH5PreviewJsBridge extends JsBridge {
    private DiyH5PreviewFragment view;

    public DiyH5PreviewJsBridge(Context context, DiyH5PreviewFragment view) {
        super(context, view);
        this.view = view;
    }

    /**
     * WebView calls JavascriptInterface methods off the main thread, so each fragment callback is
     * posted to the UI thread.
     */
    @JavascriptInterface
    public void pageHidden(final String url) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onPageHidden(url);
            }
        });
    }

    @JavascriptInterface
    public void pageShown(final String url) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onPageShown(url);
            }
        });
    }

    @JavascriptInterface
    public void firstpageImg(String data) {
        LogUtil.debug("DiyH5PreviewJsBridge", "firstpageImg");
        if (StringUtils.isEmpty(data)) {
            return;
        }
        // A data URL such as "data:image/png;base64,QUJD" is cut after its first comma, leaving
        // "QUJD". Text without the "data:" prefix is decoded unchanged.
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma > 0) {
            data = data.substring(comma + 1);
        }
        // Every image is written to the same name, so each new image overwrites the previous one.
        final File file = new File(context.getCacheDir(), "diyh5_first_page.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Decoding and writing run on the bridge thread. Malformed base64 or a write error
            // ends up in the catch below, and the fragment is then never called.
            out.write(Base64.decode(data, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.debug("DiyH5PreviewJsBridge", "firstpageImg: " + e);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs only after the file is written and closed. The second argument is
                // always null from this path.
                view.onWorkNameConfirmed(file.getAbsolutePath(), null);
            }
        });
    }
}
