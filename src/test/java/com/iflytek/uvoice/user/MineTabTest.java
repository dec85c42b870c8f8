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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab as HometabActivity opens it: signed in and out, the cache, logging out. */
public class MineTabTest extends MineTabBase {

    @Test
    public void signedOutTheTabShowsTheLoginEntryWhichOpensLogin() throws Exception {
        View tab = mineTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.loginbtn).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.login_info).getVisibility());
        tab.findViewById(R.id.loginbtn).performClick();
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
        assertEquals(session.getDisplayName(), ((TextView) tab.findViewById(R.id.caller)).getText().toString());
        assertEquals(String.format(home.getString(R.string.my_shengbi), session.getCoinsYuan()),
                ((TextView) tab.findViewById(R.id.shengbi)).getText().toString());
        // a new user is no VIP: the tab offers to buy it
        waitFor("vip state", () -> tab.findViewById(R.id.buy_vip).getVisibility() == View.VISIBLE);
        assertFalse(session.isVip());
    }

    @Test
    public void clearingTheCacheAsksFirstThenEmptiesIt() throws Exception {
        View tab = mineTab();
        assertNull(tapMenu(tab, 9));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.uibase_dialog_confirm).performClick();
        waitFor("cleared", () -> home.getString(R.string.clear_cache_complete).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggingOutFromTheAccountPageReturnsTheTabToSignedOut() throws Exception {
        logIn();
        View tab = mineTab();
        tab.findViewById(R.id.arrow).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(UserAccountEditActivity.class.getName(), edit.getComponent().getClassName());
        Activity account = Robolectric.buildActivity(UserAccountEditActivity.class, edit).setup().get();
        homeController.pause().stop();
        account.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_confirm).performClick();
        assertTrue(account.isFinishing());
        homeController.restart().start().resume();
        waitFor("signed out", () -> tab.findViewById(R.id.loginbtn).getVisibility() == View.VISIBLE);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }
}
