/*
 * Drives the sample screens as a user would against the test server, which ScreenTests.start
 * starts before each test with the player bound. The tests cover the category list, a tag's paged
 * works with load-more and pull-to-refresh, and the tag filter. They also cover a fragment view
 * rebuilt in place and a failed load or page that is asked for again. AppConfig.appKey is static
 * and shared: tests point it at an unreachable loopback address to make requests fail, then back
 * at the server. CacheForEverHelper entries are removed where a kept list would otherwise be shown
 * instead of the server's answer. The moving animation clock lets the pull-to-refresh scroll
 * finish while the looper idles.
 */
package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static com.iflytek.uvoice.res.ScreenTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.AuthorizeInfo;
import com.iflytek.stubserver.StubServer;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Browsing the samples: all categories, a tag's works list, the tag filter, empty and failed lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MovingAnimationClock.class)
public class SampleBrowsingTest {

    /**
     * Kept from setUp so a test can restore appKey to this server's API address after pointing it
     * elsewhere.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Starting per test cancels the requests left by the previous test before any new screen
        // loads.
        server = ScreenTests.start();
    }

    /**
     * A fixed, exact 1080 by 1920 frame, so the list binds the rows near its scroll position.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Gives 0 before the adapter is set, so the waits can poll from the very start.
     */
    private static int rows(XRecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Opens the works page for a tag given only by name, passed as the serialised Tag in
     * extra_tag.
     */
    private static CategoryDetailActivity tagPage(String tagName) {
        Tag tag = new Tag();
        tag.setTagName(tagName);
        Intent intent = new Intent().putExtra("extra_tag", tag);
        return Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
    }

    @Test
    public void allCategoriesOpenATopicsWorks() throws Exception {
        AllCategoryActivity all = Robolectric.buildActivity(AllCategoryActivity.class).setup().get();
        XRecyclerView list = all.findViewById(R.id.xrecyclerview);
        // two groups (programmes) with their categories: 2 headings + 3 categories
        waitFor("categories", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // A layout is needed before the holder at position 1 exists.
        layOut(list);
        // Position 0 is the first group's heading, so position 1 is its first category.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        holder.itemView.performClick();
        Intent open = shadowOf(all).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), open.getComponent().getClassName());
        // The chosen Category travels in extra_category. Advertising is the first category in the
        // server's data.
        assertEquals("Advertising", ((Category) open.getSerializableExtra("extra_category")).category_name);
    }

    @Test
    public void aTagsWorksListLoadsMoreAndRefreshesWithPull() throws Exception {
        CategoryDetailActivity page = tagPage("Popular");
        XRecyclerView list = page.findViewById(R.id.recyclerview);
        waitFor("first page", () -> rows(list) == 20);
        // scrolled to the end of the list, the list asks for the next page
        list.scrollToPosition(rows(list));
        // Laying out after the scroll puts the last rows on screen, and the idle scroll state then
        // makes the list ask for more.
        layOut(list);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // 20 plus the 2 works of the second page.
        waitFor("second page", () -> rows(list) == 22);
        in.srain.cube.views.ptr.PtrFrameLayout pull = page.findViewById(R.id.rotate_header_web_view_frame);
        // autoRefresh runs the header's scroll, which ends only because of the moving clock.
        pull.autoRefresh();
        // The refresh replaces the list with the first page instead of appending to it, so the
        // count drops back to 20.
        waitFor("refreshed to the first page", () -> rows(list) == 20);
    }

    /** Scrolls the list to its end, as the user does to see the next page. */
    private static void scrollToEnd(XRecyclerView list) {
        // Position rows(list) is one past the last item, so the list scrolls to its very end.
        list.scrollToPosition(rows(list));
        layOut(list);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void aFailedNextPageIsAskedForAgainOnTheNextScroll() throws Exception {
        CacheForEverHelper.remove("sample_result_Popular"); // the first page from the server, not a kept list
        CategoryDetailActivity page = tagPage("Popular");
        XRecyclerView list = page.findViewById(R.id.recyclerview);
        waitFor("first page", () -> rows(list) == 20);
        // the network is lost while the next page is asked for
        AppConfig.appKey = "http://127.0.0.1:9/api-mobile/";
        scrollToEnd(list);
        waitFor("next page failed", () -> {
            // Laying out on each poll brings in the footer's latest text once the failure arrives.
            layOut(list);
            // The footer is the last child on screen after scrolling to the end.
            View footer = list.getChildAt(list.getChildCount() - 1);
            return footer instanceof TextView && ((TextView) footer).getText().toString().startsWith("Load failed");
        });
        // Restoring the address before scrolling again lets the retried page reach the server.
        AppConfig.appKey = server.apiUrl();
        scrollToEnd(list);
        // 22 shows the failed page was asked for again and appended, rather than skipped.
        waitFor("the second page after all", () -> rows(list) == 22);
    }

    @Test
    public void theTagFilterNarrowsTheListAndAnEmptyTagShowsTheEmptyView() throws Exception {
        SampleActivity samples = Robolectric.buildActivity(SampleActivity.class).setup().get();
        TextView tagName = samples.findViewById(R.id.home_tag_name);
        // The first tag loads before its works, so the name is waited for first.
        waitFor("first tag", () -> "Popular".equals(tagName.getText().toString()));
        XRecyclerView list = samples.findViewById(R.id.recyclerview);
        waitFor("its works", () -> rows(list) == 20);
        // Opens the tag popup, whose grid lists the tags.
        samples.findViewById(R.id.home_tag_more).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.gridview);
        // The two tags are Popular and New.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The tag name changes at once on the click, before any works arrive.
        assertEquals("New", tagName.getText().toString());
        // New has no works, so the empty view replaces the list.
        waitFor("empty view", () -> samples.findViewById(R.id.empty_image) != null
                && samples.findViewById(R.id.empty_image).getVisibility() == View.VISIBLE);
        assertEquals(samples.getString(R.string.no_resource_try_click_again),
                ((TextView) samples.findViewById(R.id.empty_image)).getText().toString());
    }

    @Test
    public void theTagAndItsWorksComeBackWhenTheSamplesViewIsMadeAgain() throws Exception {
        SampleActivity samples = Robolectric.buildActivity(SampleActivity.class).setup().get();
        waitFor("first tag", () -> "Popular".equals(((TextView) samples.findViewById(R.id.home_tag_name)).getText().toString()));
        // the fragment stays while its view is made anew, as on a pager's detach or the back stack
        android.support.v4.app.Fragment tab = samples.getSupportFragmentManager().findFragmentById(R.id.rl_container);
        // Detaching and then attaching with commitNow destroys the fragment's view and builds a
        // new one synchronously, while the fragment object itself stays.
        samples.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        samples.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // The old views went with the detach, so the name and list are looked up again.
        TextView tagName = samples.findViewById(R.id.home_tag_name);
        waitFor("first tag again", () -> "Popular".equals(tagName.getText().toString()));
        XRecyclerView list = samples.findViewById(R.id.recyclerview);
        waitFor("its works", () -> rows(list) == 20);
    }

    @Test
    public void aFailedLoadShowsItsRetryAndTheRetryLoads() throws Exception {
        // no server at that address (and no token of it), as TestServer does on a change of address
        AppConfig.appKey = "http://127.0.0.1:9/api-mobile/";
        // The kept authorisation is cleared as well, so the page cannot succeed on earlier state.
        AuthorizeInfo.getInstance().clear();
        // and no list kept from an earlier load (a kept list is shown instead of the retry)
        CacheForEverHelper.remove("sample_result_Popular");
        CategoryDetailActivity page = tagPage("Popular");
        waitFor("retry view", () -> page.findViewById(R.id.empty_image) != null
                && page.findViewById(R.id.empty_image).getVisibility() == View.VISIBLE);
        TextView retry = page.findViewById(R.id.empty_image);
        // The failure shows the network-failure text rather than the no-resource text of an empty
        // list.
        assertEquals(page.getString(R.string.net_fail_tip), retry.getText().toString());
        AppConfig.appKey = server.apiUrl();
        ((View) retry.getParent()).performClick();
        XRecyclerView list = page.findViewById(R.id.recyclerview);
        // The list must also be visible again, not only filled, once the retry succeeds.
        waitFor("loaded after retry", () -> rows(list) == 20 && list.getVisibility() == View.VISIBLE);
    }
}
