/*
 * Covers two create-work checks. The first drives a text material's edit box, bound through
 * VideoCreateAdapter, with no server involved. The second registers and logs in a fresh user
 * against the stub server through blocking AppCalls, and fetches the template detail and prices
 * the screen needs. It then opens VideoSynthCompleteActivity with those in its intent, and checks
 * both the page it starts and the work the server stored.
 */
package com.iflytek.uvoice.create.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.http.request.VideoPriceListRequest;
import com.iflytek.uvoice.http.request.VideoTemplateDetailRequest;
import com.iflytek.uvoice.http.request.VideoWorksDetailRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A template's text field refuses text over its limit; a synthesised video is saved as a video
 * work on the server and its detail page is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUiWorkTest {
    /**
     * Kept from setUp because registration reads the SMS code the server issued.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @Test
    public void textOverTheFieldLimitIsRefused() {
        // a template config's text field: 12 minus the fixed "Hello " leaves 6
        TextMaterial text = new TextMaterial(JSON.parseObject(
                "{\"type\":\"text\",\"max\":\"12\",\"original\":\"Hello World\",\"replaceable\":[\"World\"]}"), true, null);
        List<Material> materials = new ArrayList<>();
        materials.add(text);
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoCreateAdapter adapter = new VideoCreateAdapter(activity, materials, null, false);
        // Creating the holder for TYPE_TEXT gives a text holder; binding position 0 ties its edit
        // box to the one material.
        VideoCreateAdapter.VideoCreateTextHolder holder = (VideoCreateAdapter.VideoCreateTextHolder)
                adapter.onCreateViewHolder(new FrameLayout(activity), Material.TYPE_TEXT);
        adapter.onBindViewHolder(holder, 0);
        EditText edit = holder.editText;
        // Earth is 5 characters, within the room left, so the whole text becomes Hello Earth, 11
        // of 12.
        edit.append("Earth");
        assertEquals("Hello Earth", text.destinate);
        // Appending Planet would make the box EarthPlanet, 11 characters (17 with "Hello "), so
        // the edit is refused and both the box and the material keep the earlier text.
        edit.append("Planet");
        assertEquals("Earth", edit.getText().toString());
        assertEquals("Hello Earth", text.destinate);
    }

    @Test
    public void synthesisedVideoIsSavedAsAWorkAndItsDetailPageOpened() throws Exception {
        // Builds an 11-digit number: 139 followed by 10000000 plus at most 89999998, always eight
        // digits, so each run most likely registers a number the server has not seen.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        // lastSmsCode reads the code the server made for this number in the call before, so
        // sending the SMS must come first.
        AppCalls.run(cb -> new UserRegisterRequest(cb, phone, server.lastSmsCode(phone), "pw1"));
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "pw1"));
        // The session's user is set directly, as a successful app login would leave it.
        UserSession.getInstance().userInfo = login.userInfo;
        Video_template_detailResult detail = AppCalls.run(cb -> new VideoTemplateDetailRequest(cb, "501"));
        Video_price_listResult prices = AppCalls.run(cb -> new VideoPriceListRequest(cb, "501"));
        VideoTemplate template = detail.template;
        String videoPath = RuntimeEnvironment.getApplication().getCacheDir() + "/made.mp4";
        String videoUrl = template.video_url; // as if already uploaded

        // The extras use the keys VideoSynthCompleteActivity reads: the template, the made video's
        // path (given both as generated and as uploaded), the price result and the uploaded URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSynthCompleteActivity.class);
        intent.putExtra("name_videotemplate", template);
        intent.putExtra("name_genvideo_path", videoPath);
        intent.putExtra("name_video_price_result", prices);
        intent.putExtra("name_upload_video_path", videoPath);
        intent.putExtra("name_upload_video_url", videoUrl);
        VideoSynthCompleteActivity complete = Robolectric.buildActivity(VideoSynthCompleteActivity.class, intent).setup().get();
        complete.findViewById(R.id.create_btn).performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda can't
        // assign a local variable; the wait ends once the screen has started its next activity.
        Intent[] next = new Intent[1];
        VideoUiTemplateTest.await(() -> (next[0] = shadowOf(complete).getNextStartedActivity()) != null);
        assertEquals(VideoWorksDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The started intent carries the saved work under vodeo_works_detail, and a non-null id
        // shows the server assigned one.
        VideoWorks works = (VideoWorks) next[0].getSerializableExtra("vodeo_works_detail");
        assertNotNull(works.id);

        // the work is on the server with the uploaded video (its detail page can't be shown here:
        // VideoWorkDetailPage builds its tip from texts the code hides)
        VideoWorksDetailResult saved = AppCalls.run(cb -> new VideoWorksDetailRequest(cb, works.id));
        // Reading the work back by its id shows it was stored with the uploaded URL and the
        // template's id, not only returned.
        assertEquals(videoUrl, saved.works.video_url);
        assertEquals("501", saved.works.template_id);
    }
}
