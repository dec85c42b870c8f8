/*
 * Opens HometabActivity against the server ScreenTests starts before each test, waits for the home
 * fragment to fill its content, then checks how many items each section holds. Tapping the first
 * synthetic sample must start WorksPlayActivity with that sample as its works extra, and building
 * that activity must leave the player service with a current item.
 */
package com.iflytek.uvoice.res.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.iflytek.uvoice.res.ScreenTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.iflytek.controlview.LinearLayoutForListView;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.MovingAnimationClock;
import com.iflytek.uvoice.res.ScreenTests;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home tab as HometabActivity opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MovingAnimationClock.class)
public class HomeTabTest {

    /**
     * Picks the HomeFragment out of the activity's fragments; get throws if no home fragment was
     * added.
     */
    private static HomeFragment homeTab(HometabActivity home) {
        return (HomeFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
    }

    @Before
    public void setUp() throws Exception {
        ScreenTests.start();
    }

    @Test
    public void homeTabShowsBannersTopicsSamplesAndVideosAndASampleOpensItsPlayPage() throws Exception {
        HometabActivity home = Robolectric.buildActivity(HometabActivity.class).setup().get();
        ViewGroup content = homeTab(home).getView().findViewById(R.id.ll_sc_content);
        // banner, topics, samples and videos, with a divider between each two
        waitFor("home sections", () -> content.getChildCount() == 7);
        // These counts are set by the data the server returns.
        assertEquals(2, ((ViewGroup) content.findViewById(R.id.banner_flipper)).getChildCount());
        assertEquals(2, ((android.support.v7.widget.RecyclerView) content.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        ViewPager samples = content.findViewById(R.id.viewpager);
        assertEquals(2, samples.getAdapter().getCount());
        // The pager creates its page views only when laid out, so they are waited for on their
        // own.
        waitFor("sample pages laid out", () -> samples.getChildCount() > 0);
        LinearLayoutForListView synthetic = samples.getChildAt(0).findViewById(R.id.recyclerview);
        // Each sample is a direct child row, five on the first page.
        assertEquals(5, synthetic.getChildCount());
        assertTrue(((android.widget.GridView) content.findViewById(R.id.gridview)).getAdapter().getCount() > 0);

        synthetic.getChildAt(0).performClick();
        // Robolectric only records the start, so the intent is read back here and its activity
        // built by hand below.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(WorksPlayActivity.class.getName(), open.getComponent().getClassName());
        Works works = (Works) open.getSerializableExtra("works");
        assertEquals("1", works.speaker_type);

        Robolectric.buildActivity(WorksPlayActivity.class, open).setup();
        // The player service may not be bound at once, so both it and its current item are waited
        // for.
        waitFor("playing", () -> PlayerServiceHelper.getPlayerService() != null
                && PlayerServiceHelper.getPlayerService().getCurrentItem() != null);
        assertTrue(PlayerServiceHelper.getPlayerService().getCurrentItem().toString().length() > 0);
    }
}
