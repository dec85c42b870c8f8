/*
 * Opens ShareDialog on a bare Robolectric activity with share content of type 3 and checks its
 * platform grid. The tests look at the labels offered and their order, and at what picking WeChat
 * friends or QQ does when those apps are or are not installed. open runs before each test and
 * leaves the shown dialog and its grid in fields. texts reads labels from grid items and from the
 * dialogs that follow a pick.
 */
package com.iflytek.uvoice.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private Activity activity;
    private ShareDialog dialog;
    private GridView grid;

    /**
     * Walks the tree depth first and adds every TextView's text, empty ones included, so the list
     * keeps the order of the view tree.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The share content is parsed from JSON as the app receives it, with a title, desc, link
        // and type 3.
        dialog = new ShareDialog(activity, new ShareInfo(JSON.parseObject(
                "{\"title\":\"T\",\"desc\":\"D\",\"link\":\"http://127.0.0.1/p\",\"type\":\"3\"}")));
        dialog.show();
        grid = (GridView) dialog.findViewById(R.id.gridview);
    }

    /** support_sinashare is "1": Weibo is offered with the others; picking WeChat friends reaches WeChat, which is missing. */
    @Test
    public void offersAllowedPlatformsAndWeixinPickReportsNotInstalled() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item view is built fresh with a null convertView, so the labels can be read
            // without laying the grid out.
            texts(grid.getAdapter().getView(i, null, grid), names);
        }
        assertEquals("[新浪微博, 微信好友, 朋友圈, QQ好友, QQ空间]", names.toString());
        // Position 1 is the second label, 微信好友. The view and id are passed as null and 0.
        grid.performItemClick(null, 1, 0);
        // WeChat is not installed under Robolectric, so the pick ends in a ConfirmDialog that
        // shows the not-installed text.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>())
                .contains(activity.getString(R.string.share_weixin_uninstall)));
    }

    /** With QQ installed the user comes back without sharing: no result is shown and the dialog stays. */
    @Test
    public void qqShareCancelledShowsNoResult() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers QQ's package with the shadow package manager, so the dialog's check finds it
        // installed.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        // Position 3 is QQ好友 in the order asserted above.
        grid.performItemClick(null, 3, 0);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(dialog.isShowing());
    }

    /** Without QQ the SDK answers at once; the failure must still reach the dialog. */
    @Test
    public void qqShareWithoutQqReportsFailure() {
        grid.performItemClick(null, 3, 0);
        assertEquals(activity.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
