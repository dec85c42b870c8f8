/*
 * Shared setup for the mine tab tests. setUp starts the StubServer and clears the session user.
 * logIn registers and signs in a new phone number through the app's request classes, and mineTab
 * opens HometabActivity and returns the mine tab fragment's view. tapMenu clicks a menu row and
 * reads the started intent from home, so mineTab must run first; logIn must come before mineTab
 * for the tab to open signed in.
 */
package com.iflytek.uvoice.user;

import static com.iflytek.uvoice.res.ScreenTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.MovingAnimationClock;
import com.iflytek.uvoice.res.ScreenTests;
import com.iflytek.uvoice.user.adapter.MinetabAdapter;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The mine tab as HometabActivity opens it, against the stand-in server: what its tests share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MovingAnimationClock.class)
public abstract class MineTabBase {

    protected StubServer server;
    protected HometabActivity home;
    protected ActivityController<HometabActivity> homeController;

    @Before
    public void setUp() throws Exception {
        server = ScreenTests.start();
        // Clearing userInfo keeps one test's login from reaching the next one through the
        // UserSession singleton.
        UserSession.getInstance().userInfo = null;
    }

    protected View mineTab() throws InterruptedException {
        homeController = Robolectric.buildActivity(HometabActivity.class).setup();
        home = homeController.get();
        // the home tab's first load done (its late results would reach the next test otherwise)
        ViewGroup homeContent = home.findViewById(R.id.ll_sc_content);
        waitFor("home tab loaded", () -> homeContent.getChildCount() > 0);
        ((ViewPager) home.findViewById(R.id.home_tab_viewpager)).setCurrentItem(3, false);
        // Idling the main looper lets the pager create the fragment of page 3 before the fragments
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The mine tab is found by its type; if no fragment is a MineTabFragment, the
        // AssertionError below fails the test.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineTabFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no mine tab");
    }

    protected void logIn() throws Exception {
        // The random suffix lies in 10000000..99999998, so the phone always has eleven digits. For
        // example, Math.random() of 0.5 gives 10000000 + 44999999 = 54999999, so the phone is
        // 13954999999.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        // Registration needs the SMS code, which is read back from the server for this phone.
        AppCalls.run(cb -> new UserRegisterRequest(cb, phone, server.lastSmsCode(phone), "secret1"));
        // Only userInfo is set from the login result; nothing else in the session is touched here.
        UserSession.getInstance().userInfo =
                AppCalls.<com.iflytek.uvoice.http.result.user.User_loginResult>run(
                        cb -> new UserLoginRequest(cb, phone, "secret1")).userInfo;
    }

    /** Taps the tab's menu row of that type (the list's first row is the header). */
    protected Intent tapMenu(View tab, int type) {
        ListView list = tab.findViewById(R.id.tablist);
        MinetabAdapter rows = (MinetabAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (((MinetabItem) rows.getItem(i)).type == type) {
                // Position i + 1 skips the header row, so adapter row i = 2 is list position 3.
                list.performItemClick(null, i + 1, i + 1);
                // This returns null when the tap starts no activity, as the cache row that opens a
                // dialog does.
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu row " + type);
    }
}
