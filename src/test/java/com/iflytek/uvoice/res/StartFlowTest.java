/*
 * Drives the app's start under Robolectric: each test builds an activity, clicks its buttons, and
 * reads the next started intent from the application's shadow to see where the app went. The
 * system property points the app at the shared StubServer's API once for the class, and before
 * each test TestServer is restarted and AppPlayer bound, whose frames call moves the app's delays
 * forward. The helpers chain: started waits for an intent, open checks its target class and builds
 * that activity from it, and laterStart stores the preferences that mark consent and the guide as
 * already seen.
 */
package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.iflytek.common.util.PrefsUtil;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.AppPlayer;
import com.iflytek.uvoice.res.home.HomeFragment;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;


/** The app's start: consent, guide pages, splash, home tabs, links through the transit page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MovingAnimationClock.class) // the home page's pull-to-refresh scroll ends
public class StartFlowTest {

    @BeforeClass
    public static void server() throws Exception {
        // Set once for the whole class, before any test builds an activity.
        System.setProperty("uvoice.server", StubServer.shared().apiUrl());
    }

    @Before
    public void player() throws Exception {
        TestServer.start(); // first: it cancels the earlier test's requests before the binding idles the looper
        AppPlayer.bind();
    }

    /** Lets the app's delays run for up to millis; the activity the app started, or null. */
    private static Intent started(long millis) throws InterruptedException {
        // Looks every 100 ms of app time until t passes millis: millis 0 makes one look, and 3000
        // makes 31 looks and moves the app 3100 ms on before giving up.
        for (long t = 0; t <= millis; t += 100) {
            // getNextStartedActivity takes the intent off Robolectric's queue, so the next call
            // sees the start after it.
            Intent i = shadowOf(getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null) { // not a permission request
                return i;
            }
            // Moves the app's delays 100 ms on before the next look; the short real sleep gives
            // other threads a little wall time.
            AppPlayer.frames(100);
            Thread.sleep(5);
        }
        // Null means nothing with a component started within millis plus one last 100 ms step.
        return null;
    }

    /**
     * A null intent fails with "nothing started"; otherwise the target class is checked before
     * setup runs create, start, resume and visible.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * commit writes at once, so the next activity built already sees consent given and the first
     * launch done.
     */
    private static void laterStart() {
        PrefsUtil.getPrefs(getApplication(), "splash_launch_version3").edit()
                .putBoolean("show_privacy_page", false).putBoolean("key_first_launch", false).commit();
    }

    @Test
    public void firstStartAsksConsentShowsTheGuidePagesThenTheHomeTab() throws Exception {
        // Starting from the launcher intent checks that the manifest's launcher entry is
        // PrivacyActivity.
        Intent launch = getApplication().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
        PrivacyActivity privacy = open(PrivacyActivity.class, launch);
        privacy.findViewById(R.id.next_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(privacy).getLastRequestedPermission();
        // Java fills a new int array with zeros, so every requested permission counts as granted.
        int[] granted = new int[asked.requestedPermissions.length]; // 0: granted
        // Robolectric shows no permission dialog, so the result is handed back by hand; this is
        // what lets the splash start.
        privacy.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        SplashActivity splash = open(SplashActivity.class, started(0));
        ViewPager guide = splash.findViewById(R.id.guide_viewpager);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Four guide pages, so index 3 below is the last one, where the start button is tapped.
        assertEquals(4, guide.getAdapter().getCount());
        assertNull(started(3000)); // the guide waits for the user
        guide.setCurrentItem(3, false);
        AppPlayer.frames(0);
        splash.findViewById(R.id.guide_start_btn).performClick();

        HometabActivity home = open(HometabActivity.class, started(0));
        ViewPager tabs = home.findViewById(R.id.home_tab_viewpager);
        assertEquals(0, tabs.getCurrentItem());
        AppPlayer.frames(0);
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment));
    }

    @Test
    public void aPermissionRowTappedOffIsNotAskedFor() throws Exception {
        // Built with no intent, the page asks only after next is tapped.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.location_layout).performClick();
        // One tap on the location row deselects its icon, and the request that follows must drop
        // coarse location yet still ask for phone state.
        assertFalse(privacy.findViewById(R.id.location_iv).isSelected());
        privacy.findViewById(R.id.next_btn).performClick();
        List<String> asked = Arrays.asList(shadowOf(privacy).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_PHONE_STATE));
        assertFalse(asked.contains(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    @Test
    public void laterStartShowsTheSplashImageAndGoesStraightToTheHomeTabs() throws Exception {
        laterStart();
        // With consent stored, the privacy page finishes at once and starts the splash, which
        // started then picks up.
        assertTrue(Robolectric.buildActivity(PrivacyActivity.class).setup().get().isFinishing());
        SplashActivity splash = open(SplashActivity.class, started(0));
        // isShown also needs every parent visible, so this holds only with the image on screen and
        // the guide pager hidden.
        assertTrue(splash.findViewById(R.id.splash_imageview).isShown() && !splash.findViewById(R.id.guide_viewpager).isShown());
        // The splash moves on by itself within about two seconds of app time and finishes.
        open(HometabActivity.class, started(2000));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingConsentLeavesTheApp() throws Exception {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The first exit tap only shows a toast and keeps the page; the second tap finishes it.
        privacy.findViewById(R.id.exit_btn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0 && !privacy.isFinishing());
        privacy.findViewById(R.id.exit_btn).performClick();
        assertTrue(privacy.isFinishing());
        // Leaving must start nothing, splash included, within the next two seconds.
        assertNull(started(2000));
    }

    @Test
    public void aPushLinkOpensThePageItNamesThroughTheTransitPage() throws Exception {
        laterStart();
        Uri link = Uri.parse("uvoice://client/workdetail?id=7");
        // an outside link reaches the transit page through the manifest
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // resolveActivity reads the manifest's intent filters, so this checks the uvoice link
        // routes to the transit page.
        assertEquals(StartUpClientTransitActivity.class.getName(), getApplication()
                .getPackageManager().resolveActivity(view, 0).activityInfo.name);

        // A push comes in as an explicit intent to the splash, flagged isPush, with the link as
        // its data.
        Intent push = new Intent(getApplication(), SplashActivity.class)
                .putExtra("isPush", true).setData(link);
        Robolectric.buildActivity(SplashActivity.class, push).setup();
        // Only create runs, so the link must be handed on while the home activity is being
        // created.
        Robolectric.buildActivity(HometabActivity.class, started(2000)).create(); // hands the link on
        StartUpClientTransitActivity transit = open(StartUpClientTransitActivity.class, started(0));
        // For workdetail with id 7 the transit page starts WorksPlayActivity and then finishes.
        Intent page = started(0);
        assertEquals(WorksPlayActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(transit.isFinishing());
    }

    @Test
    public void theTransitPageOpensNothingForALinkItDoesNotKnow() throws Exception {
        // Three ways a link can fail: an unknown page, the wrong scheme, and the page name put
        // where the client host belongs.
        for (String bad : new String[] {"uvoice://client/nosuchpage", "http://client/workdetail", "uvoice://workdetail"}) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(bad));
            // In each case the transit page finishes straight away and starts no activity.
            assertTrue(bad, Robolectric.buildActivity(StartUpClientTransitActivity.class, i).setup().get().isFinishing());
            assertNull(bad, started(0));
        }
    }

    @Test
    public void aUserCenterPushSelectsTheMineTab() throws Exception {
        Intent push = new Intent(getApplication(), HometabActivity.class)
                .putExtra("isPush", true).setData(Uri.parse("uvoice://client/usercenter"));
        HometabActivity home = Robolectric.buildActivity(HometabActivity.class, push).setup().get();
        // usercenter selects tab index 3 on the home pager and starts no other activity.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.home_tab_viewpager)).getCurrentItem());
        assertNull(started(0));
    }
}
