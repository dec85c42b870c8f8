/*
 * Checks the mine tab inside HometabActivity in both session states, and the formatting of the
 * app's string resources. It also checks clearing the cache through its confirm dialog and logging
 * out from the account page. Each tab test optionally signs in, builds the tab through
 * MineTabBase.mineTab, and then asserts on views, started intents, dialogs or toasts.
 */
package com.iflytek.uvoice.user;

import static com.iflytek.uvoice.res.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.domain.config.UserSession;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.adapter.MinetabAdapter;
import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The mine tab as HometabActivity opens it: signed in and out, the cache, logging out. */
public class MineTabTest extends MineTabBase {

    @Test
    public void signedOutTheTabShowsTheLoginEntryWhichOpensLogin() throws Exception {
        View tab = mineTab();
        // Signed out, the login button shows and the user info block is hidden.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.loginbtn).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.login_info).getVisibility());
        tab.findViewById(R.id.loginbtn).performClick();
        // Login is started for a result, so it is read with getNextStartedActivityForResult.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void signedInTheTabShowsTheUserCoinsAndVipState() throws Exception {
        logIn();
        UserSession session = UserSession.getInstance();
        View tab = mineTab();
        assertEquals(View.GONE, tab.findViewById(R.id.loginbtn).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.login_info).getVisibility());
        // The expected name and coins come from the same UserSession that logIn filled, so they
        // follow whatever the session returns.
        assertEquals(session.getDisplayName(), ((TextView) tab.findViewById(R.id.caller)).getText().toString());
        assertEquals(String.format(home.getString(R.string.my_shengbi), session.getCoinsYuan()),
                ((TextView) tab.findViewById(R.id.shengbi)).getText().toString());
        // a new user is no VIP: the tab offers to buy it
        waitFor("vip state", () -> tab.findViewById(R.id.buy_vip).getVisibility() == View.VISIBLE);
        // The session must agree with the tab's offer to buy VIP.
        assertFalse(session.isVip());
    }

    /** Each string the code formats, with values of the types its calls pass, shows every value. */
    @Test
    public void everyFormattedStringShowsTheValuesItIsGiven() {
        // Each entry is a string id followed by the arguments the app passes; the Integer, Float
        // and Long values check that the format specifiers accept those types.
        Object[][] calls = {
            {R.string.my_shengbi, "3.5"}, {R.string.current_version_format, "1.0.35"},
            {R.string.recommend_count_tips, "41", "42"}, {R.string.clear_cache_in_k_format, 1.5f},
            {R.string.clear_cache_in_m_format, 2.5f}, {R.string.about_web_tips, "http://w"},
            {R.string.agent_tips, "App", "12345"}, {R.string.pay_ordernum, "N77"},
            {R.string.recharge_template_subtract, "5.5"}, {R.string.recharge_template_title, "10", "20"},
            {R.string.recharge_yuan, "9.9"}, {R.string.recharge_yuan_huawei, "9.9"},
            {R.string.recommendcode_success_tips, "2.5"}, {R.string.recommendfds_share_text, "App", "R7", "Ap2"},
            {R.string.vip_expire_date, "2030-01-01"}, {R.string.vip_expire_date2, 43}, {R.string.webview_ua, "1.0.35"},
            {R.string.you_pay, "VIP"}, {R.string.you_pay2, "30 days"}, {R.string.yuan, "8.8"},
            {R.string.dlg_sensitive_content_normal_share, "bad"}, {R.string.dlg_sensitive_content_normal_output, "bad"},
            {R.string.dlg_audiooutput_sensitive_content, "bad"}, {R.string.dlg_audiooutput_sensitive_content_normal, "bad"},
            {R.string.first_login_tip0, 44}, {R.string.mine_record_row, 45}, {R.string.vip_dialog_hint, 46},
            {R.string.home_multi_speakers, 47}, {R.string.speakers_price_format, "desc", "1.00"},
            {R.string.create_pitch, 48}, {R.string.synth_maxlength_tips, 500}, {R.string.create_audio_work_ring_hint, 60},
            {R.string.ring_text_limit_hint, 61, 49}, {R.string.ring_hint_format, 62L}, {R.string.ring_message_format, "01:10"},
            {R.string.create_scene_anchor_tips, "App"}, {R.string.create_scene_virtual_tips, "App"},
            {R.string.press_back_exit, "App"}, {R.string.share_default_text, "App"}, {R.string.share_default_video_text, "App"},
            {R.string.select_photo_confirm, 3, 9}, {R.string.select_photo_max_count_tip, 9},
            {R.string.diy_h5_order_amount, "1.5", "2.5"}, {R.string.diy_h5_delete_last_page_btn, "3", "4"},
            {R.string.download_finish_path, "/sd/x"}, {R.string.videotmp_download_progress, 50},
            {R.string.vui_price_level, 2, "off"},
        };
        for (Object[] call : calls) {
            // The arguments are everything after the id: for {R.string.agent_tips, "App", "12345"}
            // they are "App" and "12345".
            Object[] args = Arrays.copyOfRange(call, 1, call.length);
            // getString formats with java.util.Formatter, which throws when an argument's type
            // does not fit its specifier, so a type mismatch fails here.
            String shown = RuntimeEnvironment.getApplication().getString((Integer) call[0], args);
            for (Object arg : args) {
                // Each argument must appear as String.valueOf writes it, so 1.5f must show as 1.5.
                // A specifier that rounds the value away fails, and so does a format that leaves
                // an argument out.
                assertTrue(shown + " lacks " + arg, shown.contains(String.valueOf(arg)));
            }
        }
    }

    @Test
    public void clearingTheCacheAsksFirstThenEmptiesIt() throws Exception {
        View tab = mineTab();
        // Menu type 9 opens a confirm dialog and starts no activity, so the returned intent is
        // null.
        assertNull(tapMenu(tab, 9));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.uibase_dialog_confirm).performClick();
        // The cache is cleared only after confirm, and the toast that reports it is awaited.
        waitFor("cleared", () -> home.getString(R.string.clear_cache_complete).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggingOutFromTheAccountPageReturnsTheTabToSignedOut() throws Exception {
        logIn();
        View tab = mineTab();
        // The arrow opens the account editing page.
        tab.findViewById(R.id.arrow).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(UserAccountEditActivity.class.getName(), edit.getComponent().getClassName());
        Activity account = Robolectric.buildActivity(UserAccountEditActivity.class, edit).setup().get();
        // Home is paused and stopped while the account page is in front, and after that page
        // finishes it is restarted and resumed, so the tab goes through the lifecycle of a return.
        homeController.pause().stop();
        account.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_confirm).performClick();
        // Confirming logout in the dialog finishes the account page.
        assertTrue(account.isFinishing());
        homeController.restart().start().resume();
        // After the resume the tab must show the login button again, and the session must report
        // that no one is logged in.
        waitFor("signed out", () -> tab.findViewById(R.id.loginbtn).getVisibility() == View.VISIBLE);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }
}
