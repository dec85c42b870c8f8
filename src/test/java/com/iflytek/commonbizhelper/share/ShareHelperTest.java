/*
 * Drives ShareHelper from a bare Robolectric Activity, with a Results listener that records
 * reports as "failed N" or "success N". The first test shares to WeChat friends with no WeChat app
 * present and expects a ConfirmDialog with the uninstall text and no report. The second shares a
 * bitmap to friends and then to moments, sends a "sharewxsuccess" broadcast tagged
 * "weixin_circle", and expects a single report on channel 1. The third installs a package named
 * like Weibo, turns the intent ShareHelper started into Weibo's reply, feeds it to
 * SinaWbShareActivity, and expects success on channel 2.
 */
package com.iflytek.commonbizhelper.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.uvoice.share.SinaWbShareActivity;
import com.sina.weibo.sdk.api.a.m;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    /** Records the channels ShareHelper reports. */
    static class Results implements ShareHelper.ShareListener {
        /**
         * Reports are kept in arrival order, so tests compare the list's toString directly.
         */
        final List<String> seen = new ArrayList<>();

        @Override
        public void onShareFailed(int shareTo) {
            seen.add("failed " + shareTo);
        }

        @Override
        public void onShareSuccess(int shareTo) {
            seen.add("success " + shareTo);
        }
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView, including
     * subclasses such as buttons.
     */
    static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A work's share to WeChat friends (as WorksShareDialog sends it) with no WeChat app asks to install it. */
    @Test
    public void workToWeixinWithoutWeixinShowsNotInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Results results = new Results();
        new ShareHelper(activity, null).shareUrlToWxFriend("My work", "", "http://127.0.0.1/a.mp3",
                "http://127.0.0.1/works?id=7", results);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertTrue(dialog.isShowing());
        List<String> shown = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), shown);
        // The collected texts are the failure message, so a mismatch shows everything the dialog
        // displayed.
        assertTrue(shown.toString(), shown.contains(activity.getString(com.uvoice.peiyinsoftware.R.string.share_weixin_uninstall)));
        // Showing the install prompt reports neither failure nor success.
        assertTrue(results.seen.isEmpty());
    }

    /** A WeChat moments result of a picture share is reported on the moments channel, even after a friends share. */
    @Test
    public void bitmapToCircleResultIsReportedAsCircle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Results results = new Results();
        ShareHelper helper = new ShareHelper(activity, null);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        helper.shareBitmapToWxFriend("t", "c", bitmap, results);
        // Both shares use the same helper and listener, with the moments share last.
        helper.shareBitmapToWxCircle("t", "c", bitmap, results);
        // The extra names the moments channel. Only one report, "success 1", is expected despite
        // the earlier friends share.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("sharewxsuccess").putExtra("KEY_SHARE_ID", "weixin_circle"));
        // LocalBroadcastManager.sendBroadcast delivers through a main-thread handler, so the
        // looper must be idled before checking.
        ShadowLooper.idleMainLooper();
        assertEquals("[success 1]", results.seen.toString());
    }

    /** A Weibo share goes out as a request to Weibo; the answer Weibo sends back reaches the caller as channel 2. */
    @Test
    public void weiboAnswerComesBackThroughSinaActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Registers the package with the shadow package manager so that ShareHelper finds Weibo
        // installed and starts an activity.
        shadowOf(activity.getPackageManager()).installPackage(weibo);
        Results results = new Results();
        new ShareHelper(activity, null).shareWebpageToWeibo("t", "c", "comment", "http://127.0.0.1/p", results);
        // The intent ShareHelper started is reused as Weibo's answer. Error code 0 is added, and
        // creating SinaWbShareActivity with it is all that is needed.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(SinaWbShareActivity.class, answer.putExtra(m.EXTRA_ERRCODE, 0)).create();
        ShadowLooper.idleMainLooper();
        assertEquals("[success 2]", results.seen.toString());
    }
}
