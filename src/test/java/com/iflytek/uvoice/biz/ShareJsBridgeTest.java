package com.iflytek.uvoice.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.iflytek.controlview.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareJsBridgeTest {

    /** A page's share call with no target parses the content and opens the share dialog with it. */
    @Test
    public void shareCallOpensDialogWithPageContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareJsBridge(activity).share("{\"title\":\"Page\",\"desc\":\"D\",\"img\":\"\","
                + "\"link\":\"http://127.0.0.1/p\",\"dest\":\"0\",\"type\":\"3\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        assertTrue(dialog.isShowing());
        ShareInfo info = ReflectionHelpers.getField(dialog, "info");
        assertEquals("Page", info.title);
        assertEquals("http://127.0.0.1/p", info.link);
    }

    /** A page's share call whose content is not JSON opens nothing and leaves the app running. */
    @Test
    public void shareCallWithBrokenContentIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareJsBridge(activity).share("{\"title\":\"Page\",\"link\":");
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** dest 1 goes straight to WeChat friends, which is not installed. */
    @Test
    public void weixinTargetWithoutWeixinShowsNotInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareJsBridge(activity).share("{\"title\":\"Page\",\"link\":\"http://127.0.0.1/p\",\"dest\":\"1\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }
}
