package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.UserSession;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.http.request.user.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.res.scene.SceneSelectActivity;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Speakers and scenes as the app opens them: the speaker tab of the home screen, a speaker's
 * detail page, the scene select pages, a speaker category from a link; against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakersAndScenesTest {

    private StubServer server;
    private Application app;

    @BeforeClass
    public static void serverAddress() throws Exception {
        System.setProperty("uvoice.server", StubServer.shared().apiUrl());
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        UserSession.getInstance().userInfo = null;
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out: " + what);
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static <T extends Fragment> T find(Iterable<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The player service bound as the application binds it. */
    private PlayerService player() throws InterruptedException {
        PlayerService created = Robolectric.setupService(PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                created.onBind(new Intent(app, PlayerService.class)));
        UVoiceApplication.getInstance().getPlayerService();
        await("player bound", () -> UVoiceApplication.getInstance().getPlayerService() != null);
        return UVoiceApplication.getInstance().getPlayerService();
    }

    @Test
    public void speakerTabListsSpeakersByCategoryAndPlaysASample() throws Exception {
        PlayerService player = player();
        HometabActivity home = Robolectric.buildActivity(HometabActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_tab_viewpager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        AnchorTabFragment tab = find(home.getSupportFragmentManager().getFragments(), AnchorTabFragment.class);
        VirtualAnchorTabFragment virtual = find(tab.getChildFragmentManager().getFragments(), VirtualAnchorTabFragment.class);
        RealAnchorTabFragment real = find(tab.getChildFragmentManager().getFragments(), RealAnchorTabFragment.class);
        RecyclerView virtualList = virtual.getView().findViewById(R.id.speakers_list);
        RecyclerView realList = real.getView().findViewById(R.id.speakers_list);
        // three synthetic voices and one real anchor in the seed
        await("speakers", () -> count(virtualList) == 3 && count(realList) == 1);
        assertEquals(View.VISIBLE, real.getView().findViewById(R.id.speakers_tips).getVisibility());

        virtualList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        virtualList.layout(0, 0, 720, 1280);
        View row = virtualList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Anna", ((TextView) row.findViewById(R.id.speakers_item_name)).getText().toString());
        row.findViewById(R.id.speakers_item_play).performClick();
        assertTrue(player.getCurrentItem().getUrl().endsWith("files/sample.wav"));

        // a tap on the row opens the speaker's detail page at that speaker
        row.performClick();
        Intent detail = nextStarted();
        assertEquals(VirtualAnchorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("index", -1));
    }

    @Test
    public void detailPageShowsWorksAndPricesAndStartsAWorkWithTheSpeaker() throws Exception {
        // as a push message opens it: a list of one speaker known by its number
        ArrayList<Speaker> speakers = new ArrayList<>();
        Speaker anna = new Speaker();
        anna.speaker_no = "60100";
        speakers.add(anna);
        Intent intent = new Intent(app, VirtualAnchorDetailActivity.class).putExtra("speakers", speakers).putExtra("index", 0);
        Activity page = Robolectric.buildActivity(VirtualAnchorDetailActivity.class, intent).setup().get();
        RecyclerView works = page.findViewById(R.id.recyclerview);
        // the info row, then the speaker's first page of works
        await("works", () -> count(works) == 21);
        await("prices", () -> {
            works.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            works.layout(0, 0, 720, 4000);
            RecyclerView.ViewHolder info = works.findViewHolderForAdapterPosition(0);
            ViewGroup prices = info == null ? null : info.itemView.findViewById(R.id.speakers_detail_prices);
            return prices != null && prices.getChildCount() == 1
                    && ((TextView) prices.getChildAt(0)).getText().toString().contains("1.00");
        });
        TextView create = page.findViewById(R.id.create_btn);
        assertEquals(page.getString(R.string.create_withvirtualanchor_tips), create.getText().toString());

        create.performClick();
        Intent work = nextStarted();
        assertEquals(CreateWorkActivity.class.getName(), work.getComponent().getClassName());
        assertEquals("60100", speakerIn(work).speaker_no);
    }

    private static Speaker speakerIn(Intent intent) {
        for (String key : intent.getExtras().keySet()) {
            Serializable value = intent.getSerializableExtra(key);
            if (value instanceof Speaker) {
                return (Speaker) value;
            }
        }
        throw new AssertionError("no speaker in " + intent);
    }

    private void logInWithADraft() throws Exception {
        String phone = "138" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        String code = server.lastSmsCode(phone);
        AppCalls.run(cb -> new UserRegisterRequest(cb, phone, code, "secret1"));
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "secret1"));
        UserSession.getInstance().userInfo = login.userInfo;
        AppCalls.run(cb -> new UserDraftsSaveRequest(cb, null, "My shop draft", "Half price today", 60100, 301, 1));
    }

    @Test
    public void sceneSelectListsBannersDraftsAndScenesAndAChosenSceneOpensCreateWork() throws Exception {
        logInWithADraft();
        // as the home tab opens it
        Intent intent = new Intent(app, SceneSelectActivity.class).putExtra("scene type", 1).putExtra("from.key", 1);
        Activity page = Robolectric.buildActivity(SceneSelectActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(R.id.ll_sc_content);
        await("banner, drafts, scenes", () -> content.getChildCount() == 3);
        assertEquals(View.GONE, page.findViewById(R.id.layout_loading).getVisibility());
        ViewGroup banners = content.getChildAt(0).findViewById(R.id.speakers_scene_banners);
        assertEquals(2, banners.getChildCount());
        ViewGroup drafts = content.getChildAt(1).findViewById(R.id.speakers_scene_drafts);
        assertEquals("My shop draft", ((TextView) drafts.getChildAt(0).findViewById(R.id.speakers_draft_name)).getText().toString());

        RecyclerView scenes = content.getChildAt(2).findViewById(R.id.recyclerview);
        scenes.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        scenes.layout(0, 0, 720, 1280);
        // two scenes of the server and the "more scenes" entry
        assertEquals(3, count(scenes));
        View shop = scenes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Shop advert", ((TextView) shop.findViewById(R.id.scene_name)).getText().toString());
        shop.performClick();
        Intent[] work = new Intent[1];
        await("create work", () -> (work[0] = nextStarted()) != null);
        assertEquals(CreateWorkActivity.class.getName(), work[0].getComponent().getClassName());

        // a draft opens create work with the draft
        drafts.getChildAt(0).performClick();
        assertEquals(CreateWorkActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void realScenesListAnchorCategoriesAndACategoryListsItsAnchors() throws Exception {
        Intent intent = new Intent(app, SceneSelectActivity.class).putExtra("scene type", 2);
        Activity page = Robolectric.buildActivity(SceneSelectActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(R.id.ll_sc_content);
        await("banner and categories", () -> content.getChildCount() == 2);
        ViewGroup tags = content.getChildAt(1).findViewById(R.id.speakers_scene_tags);
        assertEquals(1, tags.getChildCount());
        tags.getChildAt(0).performClick();
        Intent list = nextStarted();
        assertEquals(SpeakerListActivity.class.getName(), list.getComponent().getClassName());

        SpeakerListActivity anchors = Robolectric.buildActivity(SpeakerListActivity.class, list).setup().get();
        await("anchors", () -> {
            RecyclerView l = anchors.findViewById(R.id.speakers_list);
            return l != null && count(l) == 1;
        });
    }

    @Test
    public void anEmptyCategoryShowsTheEmptyView() throws Exception {
        // as the transit page opens a synthetic voice category link
        Intent intent = new Intent(app, VirtualSpeakerListActivity.class).setData(Uri.parse("uvoice://speakerlist/?tag=Nobody"));
        Activity page = Robolectric.buildActivity(VirtualSpeakerListActivity.class, intent).setup().get();
        await("empty view", () -> {
            View empty = page.findViewById(R.id.speakers_empty);
            return empty != null && empty.getVisibility() == View.VISIBLE;
        });
        assertEquals(page.getString(R.string.speakers_empty),
                ((TextView) page.findViewById(R.id.speakers_empty)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.speakers_list).getVisibility());
    }

    @Test
    public void sceneSelectShowsTheErrorViewWithoutTheServerAndReloads() throws Exception {
        String address = AppConfig.appKey;
        AppConfig.appKey = "http://127.0.0.1:1/api-mobile/";
        try {
            Intent intent = new Intent(app, SceneSelectActivity.class).putExtra("scene type", 1);
            Activity page = Robolectric.buildActivity(SceneSelectActivity.class, intent).setup().get();
            View error = page.findViewById(R.id.layout_networking_error);
            await("error view", () -> error.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, page.findViewById(R.id.nestedScrollView).getVisibility());

            AppConfig.appKey = address;
            error.findViewById(R.id.reload).performClick();
            await("content", () -> page.findViewById(R.id.nestedScrollView).getVisibility() == View.VISIBLE
                    && error.getVisibility() == View.GONE);
        } finally {
            AppConfig.appKey = address;
        }
    }
}
