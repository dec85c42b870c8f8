/*
 * Opens WebViewFragment inside BaseNoTitleFragmentActivity as the app does and drives its WebView
 * through Robolectric's shadow. It checks the initial URL load, the script call made on resume,
 * the progress bar following page events, and the JsBridge registered under two names calling back
 * into the app. The lifecycle runs in stages, so each load can be checked before the next one
 * overwrites the last loaded URL.
 */
package com.iflytek.commonactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.iflytek.commonbizhelper.webview.JsBridge;
import com.iflytek.uvoice.AppPlayer;
import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void pageLoadsAndItsJsBridgeCallsBack() {
        AppPlayer.bind();
        String url = "http://127.0.0.1/page.html";
        // as the app opens a web page: the fragment's class and its url in the intent
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseNoTitleFragmentActivity.class)
                .putExtra("fragment_class_name", WebViewFragment.class.getName())
                .putExtra("key_webview_url", url);
        // Only create and start run at first, so the last loaded URL is still the page itself.
        ActivityController<BaseNoTitleFragmentActivity> controller =
                Robolectric.buildActivity(BaseNoTitleFragmentActivity.class, intent).create().start();
        BaseNoTitleFragmentActivity activity = controller.get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.webview_layout)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // the page's background music follows the screen
        controller.postCreate(null).resume().visible();
        // Resuming loads a script URL that calls resumeBgm with an empty string argument.
        assertEquals("javascript:resumeBgm(\"\")", shadow.getLastLoadedUrl());

        // the page's events move the progress bar
        View progress = activity.findViewById(R.id.web_view_pb);
        shadow.getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());

        // the page calls the bridge it was given under the app's names
        JsBridge bridge = (JsBridge) shadow.getJavascriptInterface(JsBridge.INJECT_OBJECT_ALIAS);
        // Both aliases map to the same bridge object.
        assertEquals(bridge, shadow.getJavascriptInterface(JsBridge.INJECT_OBJECT_ALIAS2));
        // getClientBaseInfo returns JSON whose ci object carries os as the string "0".
        assertEquals("0", JSON.parseObject(bridge.getClientBaseInfo()).getJSONObject("ci").getString("os"));
        bridge.toast("from the page");
        // The toast is expected only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from the page", ShadowToast.getTextOfLatestToast());
        // Runs the remaining lifecycle steps through to destroy.
        controller.pause().stop().destroy();
    }
}
