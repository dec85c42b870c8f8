/*
 * Walks a ring work from login to the phone's default ringtone: the server calls go straight
 * through AppCalls, and only the last step opens the ring web page in CommonH5Activity. A user
 * logs in with the SMS code the stub server recorded, synthesizes one text in scene 2, keeps the
 * result as an offline work and reads it back from the works list. The work's id gives a gen id
 * and then a page URL; the test fetches that page's HTML itself, takes the argument its set-ring
 * button would pass and calls the ToneExt bridge with it. It passes when the default ringtone's
 * bytes match the work's audio.
 */
package com.iflytek.uvoice.res;

import static com.iflytek.uvoice.res.ScreenTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.uvoice.http.request.RingH5UrlGenRequest;
import com.iflytek.uvoice.http.request.RingH5UrlGetRequest;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.request.WorksSynthRetOfflineRequest;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.request.user.UserWorksQryListRequest;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A ring scene's work set as the phone's ringtone through the ring web page its play page opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MovingAnimationClock.class)
public class WorksRingTest {

    /**
     * Depth-first search from v for the first WebView; a view that is neither a WebView nor a
     * group with one inside gives null.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void aRingSceneWorkBecomesTheDefaultRingtone() throws Exception {
        // ScreenTests.start hands back the running server, used below for SMS codes and file URLs.
        StubServer server = ScreenTests.start();
        // an SD card with room, where the download goes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the cached singleton makes StorageDirs look at storage again, with the mounted
        // state set just above.
        ReflectionHelpers.setStaticField(StorageDirs.class, "instance", null);
        // 1000 blocks with 500 free and 500 available, so the download has room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 10000000 plus up to 89999999 gives eight digits after 136, an 11-digit number that
        // likely differs on each run.
        String phone = "136" + (10000000 + (int) (Math.random() * 89999999));
        // Asking for a code first gives the server one to report through lastSmsCode.
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        UserSession.getInstance().userInfo = AppCalls.<User_loginResult>run(
                cb -> new UserLoginRequest(cb, phone, "", server.lastSmsCode(phone))).userInfo;
        SynthInfo text = new SynthInfo();
        text.speaker_no = "60100";
        text.speaking_text = "Happy birthday, dear friend.";
        ArrayList<SynthInfo> infos = new ArrayList<>();
        infos.add(text);
        // scene 2 of the seed is a ring scene
        String id = AppCalls.<Works_synth_addResult>run(
                cb -> new WorksSynthAddRequest(cb, infos, 1, null, "", "", false, 2)).temp_works_id;
        // kept as the user's work, as the pay page keeps it
        String audio = server.fileUrl(server.filesDir().list((d, n) -> n.startsWith("works_" + id + "_0."))[0]);
        AppCalls.run(cb -> new WorksSynthRetOfflineRequest(cb, id, audio, "2", ""));
        // Page 0 with room for 20; the new work is taken as the first in the list.
        UserWorks works = AppCalls.<Qry_user_works_listResult>run(
                cb -> new UserWorksQryListRequest(cb, 0, 20, "1", 1)).userWorksList.get(0);

        // 1 shows the work was kept as a ring work.
        assertEquals(1, works.getIsRing());
        // The play page's ring button and RingDialog would start these two requests, but the user
        // work's play page cannot open: updateRepeatIcon parses a hidden (empty) colour string.
        String gen = AppCalls.<RingH5UrlGenResult>run(cb -> new RingH5UrlGenRequest(cb, works.getWorksId())).gen_id;
        String url = AppCalls.<RingH5UrlGetResult>run(cb -> new RingH5UrlGetRequest(cb, gen)).url;
        // The ring page URL goes in as link_url, with an empty title.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommonH5Activity.class)
                .putExtra("link_url", url).putExtra("informThirdExitOpenability", true).putExtra("title", "");

        Activity page = Robolectric.buildActivity(CommonH5Activity.class, open).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        String html;
        // The WebView only records the URL it was told to load, so the test fetches the page from
        // the server itself.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        // what the page's button hands the bridge (WebView runs no script under Robolectric)
        Matcher ring = Pattern.compile("data-ring=\"([^\"]*)\" onclick=\"ToneExt.setRing").matcher(html);
        // The group is the data-ring value just before the ToneExt.setRing onclick; it is
        // HTML-escaped, so the entities are turned back with &amp; last, which keeps an escaped
        // entity from being decoded twice.
        assertTrue(ring.find());
        ((WebPageView.ToneJsBridge) shadowOf(web).getJavascriptInterface("ToneExt"))
                .setRing(ring.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&"));

        // Polls, because setting the ringtone need not be done when the bridge call returns.
        waitFor("ringtone set", () -> RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_RINGTONE) != null);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_RINGTONE);
        try (InputStream work = new URL(works.getAudioUrl()).openStream();
             InputStream set = page.getContentResolver().openInputStream(ringtone)) {
            // Equal bytes show the ringtone is the work's own audio, not just any file.
            assertArrayEquals(work.readAllBytes(), set.readAllBytes());
        }
    }
}
