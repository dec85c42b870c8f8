/*
 * Drives the scene select activity under Robolectric against a StubServer. The first test sends an
 * SMS code to a fresh random phone number and logs in with the code the server recorded, then
 * saves a draft. It then checks that the page shows its banner, draft and scene blocks, and which
 * activities each tap starts. The second test points the app at an unreachable address and waits
 * for the network error view. It then puts the server URL back and checks that a pause and resume
 * brings the scenes up.
 */
package com.iflytek.uvoice.res.scene;

import static com.iflytek.uvoice.AppPlayer.await;
import static com.iflytek.uvoice.AppPlayer.count;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.AuthorizeInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.AppPlayer;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.http.request.user.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.res.SpeakerListActivity;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** The scene select pages as the home tab opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SceneSelectTest {

    @BeforeClass
    public static void serverAddress() throws Exception {
        // Set in @BeforeClass, so the property is already in place when any test in the class
        // starts.
        System.setProperty("uvoice.server", StubServer.shared().apiUrl());
    }

    @Before
    public void setUp() throws Exception {
        AppPlayer.bind();
    }

    /**
     * Casts without a check: the id must name a TextView inside v, otherwise this throws.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started activity from the application's shadow, so each call consumes one
     * intent. It returns null instead of throwing when nothing was started.
     */
    private static String nextStarted() {
        Intent i = shadowOf(getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void sceneSelectListsBannersDraftsAndScenesAndAChosenSceneOpensCreateWork() throws Exception {
        // The suffix runs from 10000000 to 99999998, so the number always has 11 digits; for
        // example, a random value of 0.5 gives 10000000 + 44999999, which is "13854999999".
        String phone = "138" + (10000000 + (int) (Math.random() * 89999999));
        StubServer server = TestServer.start();
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        // Reads the code the server recorded for this number, so the SMS request on the line
        // before must already have been handled; AppCalls.run hands back the parsed result.
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "", server.lastSmsCode(phone)));
        // Set before the draft save and the page build that follow, so both run with this user in
        // the session.
        UserSession.getInstance().userInfo = login.userInfo;
        AppCalls.run(cb -> new UserDraftsSaveRequest(cb, null, "My shop draft", "Half price today", 60100, 301, 1));
        Intent intent = new Intent(getApplication(), SceneSelectActivity.class).putExtra("scene type", 1).putExtra("from.key", 1);
        Activity page = Robolectric.buildActivity(SceneSelectActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(R.id.ll_sc_content);
        // The content column fills asynchronously. Three children means the banner, draft and
        // scene blocks have all arrived, and the child indexes 0, 1 and 2 below depend on that
        // order.
        await("banner, drafts, scenes", () -> content.getChildCount() == 3);
        assertEquals(2, ((ViewGroup) content.getChildAt(0).findViewById(R.id.speakers_scene_banners)).getChildCount());
        View draft = ((ViewGroup) content.getChildAt(1).findViewById(R.id.speakers_scene_drafts)).getChildAt(0);
        assertEquals("My shop draft", text(draft, R.id.speakers_draft_name));
        RecyclerView scenes = content.getChildAt(2).findViewById(R.id.recyclerview);
        // An explicit measure and layout at 720 by 1280 creates the item views, so that
        // findViewHolderForAdapterPosition(0) has a holder to return.
        scenes.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        scenes.layout(0, 0, 720, 1280);
        View shop = scenes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(3, count(scenes)); // two scenes and "more scenes"
        assertEquals("Shop advert", text(shop, R.id.scene_name));
        shop.performClick();
        Intent[] work = new Intent[1];
        // The one-element array lets the lambda keep the intent it popped. getNextStartedActivity
        // consumes the intent, so it could not be fetched again after the wait.
        await("create work", () -> (work[0] = shadowOf(getApplication()).getNextStartedActivity()) != null);
        assertEquals(CreateWorkActivity.class.getName(), work[0].getComponent().getClassName());
        assertEquals("Anna", ((Speaker) work[0].getSerializableExtra("anchor")).speaker_name); // the seed ties the scene to her
        // The draft tap also starts CreateWorkActivity. nextStarted gets that intent because the
        // shop tap's intent has already been taken.
        draft.performClick();
        assertEquals(CreateWorkActivity.class.getName(), nextStarted());

        // the real scene page: anchor categories, a category lists its anchors
        page = Robolectric.buildActivity(SceneSelectActivity.class, new Intent(intent).putExtra("scene type", 2)).setup().get();
        // Scene type 2 is set on a copy of the first intent, so from.key stays 1. This page is
        // expected to have only two blocks, a banner and the categories.
        ViewGroup real = page.findViewById(R.id.ll_sc_content);
        await("banner and categories", () -> real.getChildCount() == 2);
        ((ViewGroup) real.getChildAt(1).findViewById(R.id.speakers_scene_tags)).getChildAt(0).performClick();
        // Taken from the page's own shadow, because the tag tap starts the list from that
        // activity.
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(SpeakerListActivity.class.getName(), list.getComponent().getClassName());
        // Built from the exact intent the tap sent, so its extras reach SpeakerListActivity.
        Activity anchors = Robolectric.buildActivity(SpeakerListActivity.class, list).setup().get();
        await("anchors", () -> count(anchors.findViewById(R.id.speakers_list)) == 1);
    }

    @Test
    public void aFailedScenesLoadGivesWayToTheScenesOnResume() throws Exception {
        // Started first so that its URL is at hand when the working address is put back further
        // down.
        StubServer server = TestServer.start();
        // no server at that address (and no token of it): the scenes request fails
        AppConfig.appKey = "http://127.0.0.1:9/api-mobile/";
        AuthorizeInfo.getInstance().clear();
        Intent intent = new Intent(getApplication(), SceneSelectActivity.class).putExtra("scene type", 1).putExtra("from.key", 1);
        // The controller is kept, not only the activity, so the test can drive the pause and
        // resume later.
        ActivityController<SceneSelectActivity> page = Robolectric.buildActivity(SceneSelectActivity.class, intent).setup();
        View error = page.get().findViewById(R.id.layout_networking_error);
        await("error view", () -> error.getVisibility() == View.VISIBLE);
        AppConfig.appKey = server.apiUrl();
        // Pause followed by resume runs onResume again, this time with the restored URL; the test
        // expects the failed scenes load to be retried there.
        page.pause().resume();
        View scenes = page.get().findViewById(R.id.nestedScrollView);
        await("scenes", () -> scenes.getVisibility() == View.VISIBLE);
        // Once the scenes show, the error view must be gone as well; the scroll view becoming
        // visible is not enough.
        assertEquals(View.GONE, error.getVisibility());
    }
}
