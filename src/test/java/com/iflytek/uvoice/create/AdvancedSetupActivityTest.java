/*
 * Drives AdvancedSetupActivity under Robolectric to check where saving leads. A logged-in user
 * gets the work-name dialog, filled from the draft. A guest is sent to login. A full run from the
 * create page ends on the pay order page with the draft stored. Each test runs between
 * CreatePage.start, which starts the server, binds the player and caches the base config, and
 * CreatePage.stop, which stops playback and lets pending answers be delivered.
 */
package com.iflytek.uvoice.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.iflytek.commonbizhelper.uploader.oss.ShadowInetAddresses;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.DraftDao;
import com.iflytek.uvoice.http.request.config.AppBaseConfigRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.presenter.AdvancedSetupPresenter;
import com.iflytek.uvoice.user.LoginActivity;
import com.uvoice.peiyinsoftware.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Create work's "next" without background music goes straight to saving the work. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSetupActivityTest {

    @Before
    public void setUp() throws Exception {
        CreatePage.start();
    }

    @After
    public void tearDown() throws Exception {
        CreatePage.stop();
        // CreatePage.start also clears the session user, but the session is a shared singleton, so
        // clearing it here as well leaves no user behind after the last test of the class.
        UserSession.getInstance().userInfo = null;
    }

    /**
     * Builds the smallest intent the activity is given here: only the synth info and the draft
     * carry data, and the draft's work_name is the value the logged-in test expects in the name
     * field.
     */
    private static Intent intent() {
        SynthInfo info = new SynthInfo();
        info.speaking_text = "text";
        info.defaultWorkName = "default";
        UserDrafts draft = new UserDrafts();
        draft.work_name = "my work";
        return AdvancedSetupPresenter.createIntent(RuntimeEnvironment.getApplication(), null, null, null,
                info, new Speaker(), null, null, null, draft);
    }

    @Test
    public void savingAsksForTheDraftsNameWhenLoggedIn() {
        UserInfo user = new UserInfo();
        user.id = "1";
        UserSession.getInstance().userInfo = user;
        // setup() takes the activity through create, start and resume, and the name dialog is
        // expected to be the latest dialog right after, with no click, so this intent alone leads
        // to saving.
        Robolectric.buildActivity(AdvancedSetupActivity.class, intent()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WorkNameDialog);
        assertEquals("my work", ((EditText) dialog.findViewById(R.id.adv_work_name_edit)).getText().toString());
    }

    @Test
    public void savingSendsAGuestToLoginFirst() {
        // With no user in the session, setup alone should start LoginActivity;
        // getNextStartedActivity reads the recorded intent without launching it.
        AdvancedSetupActivity activity = Robolectric.buildActivity(AdvancedSetupActivity.class, intent()).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The synthesised text is saved: the work's name, the draft (server + SQLite), the work's audio
     *  (mixed, uploaded to the OSS stand-in), the work itself, then the order page. */
    @Test
    @Config(shadows = ShadowInetAddresses.class)
    public void savingKeepsTheDraftUploadsAndOpensTheOrder() throws Exception {
        // Fetches the base config again and keeps the object, so that its OSS URL prefix can be
        // checked against the saved work's outputUrl.
        AppBaseConfigResult config = AppCalls.run(cb -> new AppBaseConfigRequest(cb, "1.0.35"));
        CacheForEverHelper.cacheAppBaseConfig(config);
        CreatePage.login();
        CreateWorkActivity page = CreatePage.open("Hello there, this is a test.");
        page.findViewById(R.id.rl_right_tv).performClick();
        // The create page synthesises before moving on, so the advanced setup intent is awaited by
        // idling the main looper rather than read at once.
        Intent advanced = CreatePage.await(() -> shadowOf(page).getNextStartedActivity());
        AdvancedSetupActivity activity = Robolectric.buildActivity(AdvancedSetupActivity.class, advanced).setup().get();
        WorkNameDialog name = (WorkNameDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.adv_work_name_edit)).setText("Shop advert");
        // Confirming the name starts the save steps, which deliver their answers on the main
        // looper, so the order page intent is polled for.
        name.findViewById(R.id.adv_work_name_ok).performClick();
        Intent order = CreatePage.await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(PayOrderActivity.class.getName(), order.getComponent().getClassName());
        SynthInfo work = (SynthInfo) order.getSerializableExtra("synthinfo");
        assertTrue(work.outputUrl.startsWith(config.oss_OSS_FILE_URL_PREFIX));
        DraftDao drafts = new DraftDao(activity);
        String draftId = order.getStringExtra("key_draft_id");
        // The local draft row may be written after the order page opens, so the lookup is polled
        // until getIdByDraftsId stops returning -1.
        CreatePage.await(() -> drafts.getIdByDraftsId(draftId) != -1);
        assertEquals("Shop advert", drafts.getDraftByDraftsId(draftId).work_name);
    }
}
