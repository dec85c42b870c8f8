/*
 * Drives the pages reached from the mine tab against the StubServer that MineTabBase starts. Each
 * test builds the page activity from the intent that the tab or a page started. It then waits for
 * the asynchronous load to fill a list or show a toast before it asserts. Tests that need an
 * account call logIn first, which fills UserSession; the VIP center test without a user and the
 * feedback test run signed out.
 */
package com.iflytek.uvoice.user;

import static com.iflytek.uvoice.res.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.config.UserSession;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.user.settings.FeedbackActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Pages the mine tab opens: VIP center, recharge, my favourites, feedback. */
public class MinePagesTest extends MineTabBase {

    @Test
    public void vipCenterListsThePricesAndRechargeListsTheTemplates() throws Exception {
        logIn();
        View tab = mineTab();
        // tapMenu finds the row by its MinetabItem type, so the test holds wherever that row sits
        // in the menu.
        Intent vip = tapMenu(tab, MinetabItem.TYPE_VIP);
        assertEquals(VipCenterActivity.class.getName(), vip.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the target activity from
        // it itself.
        Activity center = Robolectric.buildActivity(VipCenterActivity.class, vip).setup().get();
        ListView prices = center.findViewById(R.id.vip_lv);
        // A ListView's adapter counts header views too, so they are subtracted: a count of 3 with
        // one header means two prices are listed.
        waitFor("prices", () -> prices.getAdapter() != null
                && prices.getAdapter().getCount() - prices.getHeaderViewsCount() == 2);

        Intent recharge = tapMenu(tab, MinetabItem.TYPE_RECHARGE);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(RechargeActivity.class, recharge).setup().get();
        GridView templates = page.findViewById(R.id.gridview);
        // The GridView has no header views, so its count is compared directly.
        waitFor("templates", () -> templates.getAdapter() != null && templates.getAdapter().getCount() == 2);
    }

    @Test
    public void vipCenterOpenedWithoutAUserStopsLoadingAndListsThePrices() throws Exception {
        // a create page's VIP link opens the center whatever the session holds (VipUtil.openVipPage)
        Intent vip = new Intent().putExtra("from.key", 2);
        // There is no logIn here, so UserSession.userInfo stays null from setUp; the page must
        // still load the prices and hide R.id.layout_loading.
        Activity center = Robolectric.buildActivity(VipCenterActivity.class, vip).setup().get();
        ListView prices = center.findViewById(R.id.vip_lv);
        waitFor("prices", () -> prices.getAdapter() != null
                && prices.getAdapter().getCount() - prices.getHeaderViewsCount() == 2);
        assertEquals(View.GONE, center.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void theRecommendCodeIsCopiedAndSharedWithTheConfiguredText() throws Exception {
        logIn();
        // the invite sharing config (type 5) as an earlier fetch left it in the cache
        App_cfg_sharingResult config = new App_cfg_sharingResult();
        SharingContent content = new SharingContent();
        content.text = "Dub with me, my code is %s";
        config.add(content);
        // The config is cached under type 5 before the page is built, so the page takes the share
        // text from the cache.
        CacheForEverHelper.cacheSharingConfig(config, 5);
        Activity page = Robolectric.buildActivity(RecommendFdsActivity.class).setup().get();
        page.findViewById(R.id.code).performClick();
        // The expected text is the cached format with %s replaced by the logged-in user's
        // recommend code.
        String text = "Dub with me, my code is " + UserSession.getInstance().getRecommendCode();
        // The share goes out as a chooser whose EXTRA_INTENT carries the text, and the same text
        // must also be on the clipboard.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aWorkStoredFromItsPlayPageIsListedInMyFavouritesAndUnstored() throws Exception {
        logIn();
        // a sample work of the seed, known by its number (the page asks the server for the rest)
        Works works = new Works();
        works.works_id = "s1";
        Activity play = Robolectric.buildActivity(WorksPlayActivity.class,
                new Intent().putExtra("works", works)).setup().get();
        ImageView icon = play.findViewById(R.id.work_play_left_icon);
        // The stored state is read from the left icon, which must be drawn from
        // R.drawable.sample_store; the supplier is kept so the reverse can be checked at the end.
        BooleanSupplier stored = () -> icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.sample_store;
        play.findViewById(R.id.work_play_left).performClick();
        waitFor("stored", stored);

        View tab = mineTab();
        tab.findViewById(R.id.mystore).performClick();
        // The mine tab lives in home, so the started intent is read from home rather than from the
        // play page.
        Intent mine = shadowOf(home).getNextStartedActivity();
        assertEquals(MyStoreActivity.class.getName(), mine.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(MyStoreActivity.class, mine).setup().get();
        XRecyclerView rows = list.findViewById(R.id.recyclerview);
        // Exactly one row is expected: the work that this test's new user just stored.
        waitFor("my favourites", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);

        // A second click on the same control unstores the work; once the toast appears, the icon
        // must no longer show sample_store.
        play.findViewById(R.id.work_play_left).performClick();
        waitFor("unstored", () -> play.getString(R.string.unstore_sample_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stored.getAsBoolean());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsAText() throws Exception {
        Activity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View send = page.findViewById(R.id.right_nav_label);
        // A click on send with an empty edit text must show the empty tip and leave the page open.
        send.performClick();
        assertEquals(page.getString(R.string.feedback_empty_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        ((EditText) page.findViewById(R.id.contentedit)).setText("The speed slider is hard to hit");
        send.performClick();
        // Sending is asynchronous, so the test waits for the page to finish and then checks that
        // it set RESULT_OK.
        waitFor("sent", page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
