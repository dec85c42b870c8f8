/*
 * Exercises the create page's setting controls and its draft save, reopen and discard cycle for a
 * logged-in user. setUp starts the shared environment and logs in a freshly generated phone
 * number, using the SMS code the server recorded, so the drafts listed later belong to this test's
 * user. The tests click views and read results back as TextView text through the text helper, and
 * both use pickSpeed to set the speed through its dialog. tearDown stops playback and lets pending
 * answers be delivered.
 */
package com.iflytek.uvoice.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.uvoice.helper.DraftDao;
import com.iflytek.uvoice.http.request.user.UserDraftsListRequest;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.uvoice.peiyinsoftware.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The create page's settings (speaker, music, speed, pitch) and its drafts, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class CreateSettingsTest {

    @Before
    public void setUp() throws Exception {
        CreatePage.start();
        CreatePage.login();
    }

    @After
    public void tearDown() throws Exception {
        CreatePage.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the speed dialog, moves its seek bar to the given progress and closes it with
     * txt_cancle; both tests expect the page's speed label to reflect the chosen progress after
     * that close.
     */
    private static void pickSpeed(CreateWorkActivity page, int progress) {
        page.findViewById(R.id.speed).performClick();
        SpeedAdjustDialog speed = (SpeedAdjustDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) speed.findViewById(R.id.seekbar)).setProgress(progress);
        speed.findViewById(R.id.txt_cancle).performClick();
    }

    /** Leaving with "save" keeps the draft on the server and in SQLite; the draft box reopens it with its
     *  text, speaker and speed; leaving it with "exit" drops the local copy. */
    @Test
    public void draftIsSavedReopenedAndDropped() throws Exception {
        CreateWorkActivity page = CreatePage.open("Keep this text for later.");
        pickSpeed(page, 75);
        // The shown label is captured after the change, so the reopened draft is compared with the
        // same text rather than a recomputed value.
        String speed = text(page, R.id.speed_name);
        page.findViewById(R.id.go_back).performClick();
        // Back shows the leave dialog and save_layout is its save choice; the test waits until the
        // page is finishing before asking the server for drafts.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_layout).performClick();
        CreatePage.await(page::isFinishing);

        // Reads the user's drafts back from the server and takes the first entry as the one just
        // saved, which holds because this freshly logged-in user has saved only this draft.
        User_drafts_list_qryResult list = AppCalls.run(cb -> new UserDraftsListRequest(cb, 0, 20, 2, 1));
        UserDrafts draft = list.userDraftsList.get(0);
        assertEquals("Keep this text for later.", draft.works_text);
        DraftDao local = new DraftDao(page);
        // The local copy appears asynchronously, so its row id is polled until it is no longer -1.
        CreatePage.await(() -> local.getIdByDraftsId(draft.drafts_id) != -1);

        // as the draft box opens a draft
        Intent open = CreateWorkPresenter.createIntent(page, null, null, null, Integer.MIN_VALUE, null, null, null, null, null, 7);
        // The draft object itself goes under the draft extra, as the draft box does. Anna was set
        // by CreatePage.open, so the next checks show that the text, speaker and speed survived
        // the round trip.
        CreateWorkActivity again = Robolectric.buildActivity(CreateWorkActivity.class, open.putExtra("draft", draft)).setup().get();
        assertEquals(draft.works_text, text(again, R.id.edittext));
        assertEquals("Anna", text(again, R.id.anchor_name));
        assertEquals(speed, text(again, R.id.speed_name));

        again.findViewById(R.id.go_back).performClick();
        // exit_layout leaves without saving, and the local row is then expected to disappear, so
        // the await now waits for -1.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_layout).performClick();
        CreatePage.await(() -> local.getIdByDraftsId(draft.drafts_id) == -1);
    }

    /** Speaker and background music come back from their pickers; speed and pitch from their dialogs. */
    @Test
    public void speakerMusicSpeedAndPitchArePicked() throws Exception {
        CreateWorkActivity page = CreatePage.open("Grand opening this Saturday.");
        page.findViewById(R.id.anchor).performClick();
        Intent anchors = shadowOf(page).getNextStartedActivity();
        assertEquals(VirtualAnchorSelectActivity.class.getName(), anchors.getComponent().getClassName());
        Speaker other = new Speaker();
        other.speaker_no = "60101";
        other.speaker_name = "Ben";
        // receiveResult hands the picker's answer straight to the page's result handling, without
        // running the picker activity.
        shadowOf(page).receiveResult(anchors, Activity.RESULT_OK, new Intent().putExtra("speaker", other));
        assertEquals("Ben", text(page, R.id.anchor_name));

        page.findViewById(R.id.bgmusic).performClick();
        Intent musics = shadowOf(page).getNextStartedActivity();
        assertEquals(BgMusicSelectActivity.class.getName(), musics.getComponent().getClassName());
        BgMusic music = new BgMusic();
        music.music_id = "7";
        music.music_name = "Morning";
        shadowOf(page).receiveResult(musics, Activity.RESULT_OK, new Intent().putExtra("bgmusic", music));
        assertEquals("Morning", text(page, R.id.bgmusic_name));

        String before = text(page, R.id.speed_name);
        // Only a change of label is asserted; the exact speed text is not pinned.
        pickSpeed(page, 100);
        assertNotEquals(before, text(page, R.id.speed_name));

        page.findViewById(R.id.pitch).performClick();
        // The pitch dialog is a fragment found by its tag once it has been added, so the lookup is
        // awaited before the cast.
        CreatePage.await(() -> page.getSupportFragmentManager().findFragmentByTag("pitch"));
        PitchAdjustDialog pitch = (PitchAdjustDialog) page.getSupportFragmentManager().findFragmentByTag("pitch");
        ((SeekBar) pitch.getDialog().findViewById(R.id.seek_bar)).setProgress(70);
        pitch.getDialog().findViewById(R.id.confirm_tv).performClick();
        // The expected label is built from the create_pitch format string with the same progress,
        // 70, so the check holds whatever the resource's wording.
        assertEquals(String.format(page.getString(R.string.create_pitch), 70), text(page, R.id.pitch_name));
    }
}
