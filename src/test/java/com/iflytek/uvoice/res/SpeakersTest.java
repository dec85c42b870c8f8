package com.iflytek.uvoice.res;

import static com.iflytek.uvoice.AppPlayer.await;
import static com.iflytek.uvoice.AppPlayer.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.config.UserSession;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.AppPlayer;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The speaker lists and a speaker's page as the app opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MovingAnimationClock.class) // the home page's pull-to-refresh scroll ends
public class SpeakersTest {
    private PlayerService player;

    @BeforeClass
    public static void serverAddress() throws Exception {
        System.setProperty("uvoice.server", StubServer.shared().apiUrl());
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start(); // first: it cancels the earlier test's requests before the binding idles the looper
        player = AppPlayer.bind();
        UserSession.getInstance().userInfo = null;
    }

    /** Lays the list out and gives the view of its item at position. */
    private static View item(RecyclerView list, int position, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, height);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static <T> T find(Iterable<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @Test
    public void speakerTabListsSpeakersByCategoryAndPlaysASample() throws Exception {
        HometabActivity home = Robolectric.buildActivity(HometabActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_tab_viewpager)).setCurrentItem(2, false);
        AppPlayer.frames(0);
        AnchorTabFragment tab = find(home.getSupportFragmentManager().getFragments(), AnchorTabFragment.class);
        RecyclerView virtual = find(tab.getChildFragmentManager().getFragments(), VirtualAnchorTabFragment.class)
                .getView().findViewById(R.id.speakers_list);
        RecyclerView real = find(tab.getChildFragmentManager().getFragments(), RealAnchorTabFragment.class)
                .getView().findViewById(R.id.speakers_list);
        await("speakers", () -> count(virtual) == 3 && count(real) == 1); // as seeded
        View row = item(virtual, 0, 1280);
        assertEquals("Anna", text(row, R.id.speakers_item_name));
        row.findViewById(R.id.speakers_item_play).performClick();
        assertTrue(player.getCurrentItem().getUrl().endsWith("files/sample.wav"));
        row.performClick();
        assertEquals(VirtualAnchorDetailActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailPageShowsWorksAndPricesAndStartsAWorkWithTheSpeaker() throws Exception {
        // as a push message opens it: one speaker known by its number
        Speaker anna = new Speaker();
        anna.speaker_no = "60100";
        ArrayList<Speaker> speakers = new ArrayList<>();
        speakers.add(anna);
        Intent intent = new Intent(getApplication(), VirtualAnchorDetailActivity.class).putExtra("speakers", speakers).putExtra("index", 0);
        Activity page = Robolectric.buildActivity(VirtualAnchorDetailActivity.class, intent).setup().get();
        RecyclerView works = page.findViewById(R.id.recyclerview);
        await("info row and a page of works", () -> count(works) == 21);
        await("price tier", () -> {
            View info = item(works, 0, 4000);
            ViewGroup prices = info == null ? null : info.findViewById(R.id.speakers_detail_prices);
            return prices != null && prices.getChildCount() == 1
                    && ((TextView) prices.getChildAt(0)).getText().toString().contains("1.00");
        });
        page.findViewById(R.id.create_btn).performClick();
        Intent work = shadowOf(page).getNextStartedActivity();
        assertEquals(CreateWorkActivity.class.getName(), work.getComponent().getClassName());
        assertTrue(work.getExtras().keySet().stream().anyMatch(k -> work.getSerializableExtra(k) instanceof Speaker
                && "60100".equals(((Speaker) work.getSerializableExtra(k)).speaker_no)));
    }

    /** Swipes the pager to the item, running its settling scroll (which drawing would run) to the end. */
    private static void swipe(ViewPager pager, int item) {
        pager.setCurrentItem(item, true);
        for (int i = 0; i < 100; i++) {
            pager.computeScroll();
            AppPlayer.frames(16);
        }
    }

    /** Swiping from a virtual speaker's card to a real anchor's and back: the create button names each one's way. */
    @Test
    public void swipedCardsLabelTheCreateButtonForTheirSpeaker() throws Exception {
        ArrayList<Speaker> speakers = new ArrayList<>();
        for (String no : new String[]{"60100", "70100"}) {
            Speaker s = new Speaker();
            s.speaker_no = no;
            speakers.add(s);
        }
        Intent intent = new Intent(getApplication(), VirtualAnchorDetailActivity.class).putExtra("speakers", speakers).putExtra("index", 0);
        Activity page = Robolectric.buildActivity(VirtualAnchorDetailActivity.class, intent).setup().get();
        TextView create = page.findViewById(R.id.create_btn);
        ViewPager cards = page.findViewById(R.id.anchor_card_pager);
        await("virtual label", () -> page.getString(R.string.create_withvirtualanchor_tips).equals(create.getText().toString()));
        swipe(cards, 1);
        await("real label", () -> page.getString(R.string.create_withrealanchor_tips).equals(create.getText().toString()));
        swipe(cards, 0);
        await("virtual label again", () -> page.getString(R.string.create_withvirtualanchor_tips).equals(create.getText().toString()));
    }

    @Test
    public void anEmptyCategoryShowsTheEmptyView() throws Exception {
        // as the transit page opens a synthetic voice category link
        Intent intent = new Intent(getApplication(), VirtualSpeakerListActivity.class).setData(Uri.parse("uvoice://speakerlist/?tag=Nobody"));
        Activity page = Robolectric.buildActivity(VirtualSpeakerListActivity.class, intent).setup().get();
        await("empty view", () -> page.findViewById(R.id.speakers_empty) != null
                && page.findViewById(R.id.speakers_empty).isShown());
        assertEquals(page.getString(R.string.speakers_empty), text(page.getWindow().getDecorView(), R.id.speakers_empty));
        assertEquals(View.GONE, page.findViewById(R.id.speakers_list).getVisibility());
    }
}
