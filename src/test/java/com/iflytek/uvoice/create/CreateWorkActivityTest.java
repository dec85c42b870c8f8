/*
 * Drives CreateWorkActivity and the speaker picker it opens, under Robolectric and against the
 * server that CreatePage.start brings up. The tests cover synthesis and playback, the audit
 * warning for a flagged word, speaker and sample results returning to the page, and the text-limit
 * and empty-text refusals. Two lifecycle edge cases are covered too: the picker is destroyed
 * before the player is bound, and the base config is not yet cached. Every test starts with no
 * user, and all but one have a cached base config. Playback is checked by polling the shared
 * PlayerService's state with CreatePage.await, and child activity results are fed back with
 * receiveResult.
 */
package com.iflytek.uvoice.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.uvoice.peiyinsoftware.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;


/** The create page as the home page opens it (CreateWorkPresenter.createIntent, from type 1). */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkActivityTest {

    /**
     * Set in setUp after CreatePage.start and used to build the intents below.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        CreatePage.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        CreatePage.stop();
    }

    /**
     * The same intent CreatePage.open builds, but with no text typed, for tests that build and
     * drive the page themselves.
     */
    private Intent homeIntent() {
        Speaker s = new Speaker();
        s.speaker_no = "60100";
        s.speaker_name = "Anna";
        return CreateWorkPresenter.createIntent(app, null, s, null, 0, null, null, null, null, null, 1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A guest's text is synthesised by the server and played, then "next" synthesises it for the advanced setup. */
    @Test
    public void textIsSynthesisedPlayedAndHandedOn() throws Exception {
        CreateWorkActivity page = CreatePage.open("Hello there, this is a test.");
        page.findViewById(R.id.playview).performClick();
        // Playback can only start after the server has answered the synthesis, so the player state
        // is polled rather than read once.
        CreatePage.await(() -> CreatePage.player.getState() == MusicPlayer.PlayState.PLAYING);
        page.findViewById(R.id.rl_right_tv).performClick();
        Intent next = CreatePage.await(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(AdvancedSetupActivity.class.getName(), next.getComponent().getClassName());
        SynthInfo info = (SynthInfo) next.getSerializableExtra("synthinfo");
        // The synth info handed on names a local PCM file; a non-empty file shows that audio was
        // actually written, not just a path set.
        assertTrue(new File(info.mTTSPcmPath).length() > 0);
    }

    /** A word the server's audit flags (level 1) is shown to the user before anything is synthesised. */
    @Test
    public void flaggedWordIsShown() throws Exception {
        CreateWorkActivity page = CreatePage.open("Our badword sale starts now.");
        page.findViewById(R.id.rl_right_tv).performClick();
        // The supplier returns null until the newest dialog is a ConfirmDialog, so polling
        // continues past any other dialog shown earlier.
        Dialog warning = CreatePage.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog ? ShadowDialog.getLatestDialog() : null);
        assertTrue(texts(warning.getWindow().getDecorView()).contains("badword"));
        // No activity was started, so nothing was handed on to the advanced setup after the
        // warning.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * Collects a view tree's text depth-first. A TextView yields its own text, a ViewGroup joins
     * its children's text with a newline after each, and any other view yields an empty string.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i))).append('\n');
        }
        return sb.toString();
    }

    /** The speaker picker lists the virtual speakers; a tap plays the text with one, "make" takes it back to the page. */
    @Test
    public void pickedSpeakerComesBackToThePage() throws Exception {
        CreateWorkActivity page = CreatePage.open("Hello there.");
        page.findViewById(R.id.anchor).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        VirtualAnchorSelectActivity picker = Robolectric.buildActivity(VirtualAnchorSelectActivity.class, opened).setup().get();
        ViewGroup root = picker.findViewById(R.id.root_layout);
        // The list is taken to be the last child of root_layout.
        RecyclerView list = (RecyclerView) root.getChildAt(root.getChildCount() - 1); // the picker's content
        // Waits until the adapter holds three speakers, the count served by the server, before
        // touching rows.
        CreatePage.await(() -> list.getAdapter().getItemCount() == 3); // the seeded virtual speakers
        // Measuring and laying out the list at 720 by 1280 creates its item view holders, so
        // findViewHolderForAdapterPosition can return a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Position 1 is the second row, which is expected to be Brian.
        View brian = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Brian", text(brian, R.id.name));
        brian.performClick();
        CreatePage.await(() -> CreatePage.player.getState() == MusicPlayer.PlayState.PLAYING);
        brian.findViewById(R.id.iv_make).performClick();
        // The picker's result code and intent are passed back to the page, standing in for the
        // delivery the framework makes when the picker finishes.
        shadowOf(page).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Brian", text(page, R.id.anchor_name));
    }

    /** The page hands a local-engine text without a msc name: the picker asks the server for the picked speaker once and plays. */
    @Test
    public void pickerPlaysALocalEngineTextWithoutMscName() throws Exception {
        CreateWorkActivity page = CreatePage.open("Hello there.");
        page.findViewById(R.id.anchor).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        SynthInfo info = (SynthInfo) opened.getSerializableExtra("synthinfo");
        // Sets engineType to local and empties speaker_mscname on the extra's copy; a tap on a row
        // must still reach the playing state.
        info.engineType = "local";
        info.speaker_mscname = "";
        // The altered SynthInfo is put back under the same extra key, replacing the one the page
        // sent.
        VirtualAnchorSelectActivity picker = Robolectric.buildActivity(VirtualAnchorSelectActivity.class, opened.putExtra("synthinfo", info)).setup().get();
        ViewGroup root = picker.findViewById(R.id.root_layout);
        RecyclerView list = (RecyclerView) root.getChildAt(root.getChildCount() - 1);
        CreatePage.await(() -> list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        CreatePage.await(() -> CreatePage.player.getState() == MusicPlayer.PlayState.PLAYING);
    }

    /** The picker as the app restores it, before anything has asked for the player: closing it before the binding arrives does not crash. */
    @Test
    public void pickerClosesBeforeThePlayerIsBound() {
        Intent opened = new Intent(app, VirtualAnchorSelectActivity.class).putExtra("content", "Hello there.");
        // The whole lifecycle runs in one chain with no looper idle between steps, so destroy
        // comes before the player binding can be delivered.
        VirtualAnchorSelectActivity picker = Robolectric.buildActivity(VirtualAnchorSelectActivity.class, opened).setup().pause().stop().destroy().get();
        assertTrue(picker.isDestroyed());
    }

    /** Before the app has cached its base config the page still plays the text. */
    @Test
    public void textPlaysBeforeTheBaseConfigIsCached() throws Exception {
        // Removing the app_base_config cache entry undoes what CreatePage.start cached, giving the
        // state before any config fetch.
        CacheForEverHelper.remove("app_base_config");
        CreateWorkActivity page = CreatePage.open("Hello there, this is a test.");
        page.findViewById(R.id.playview).performClick();
        CreatePage.await(() -> CreatePage.player.getState() == MusicPlayer.PlayState.PLAYING);
    }

    /**
     * View overload of text, used for list rows rather than a whole activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** "Sample" opens the samples page; the picked sample fills the editor. */
    @Test
    public void pickedSampleFillsTheEditor() {
        CreateWorkActivity activity = Robolectric.buildActivity(CreateWorkActivity.class, homeIntent()).setup().get();
        assertEquals("Anna", text(activity, R.id.anchor_name));
        activity.findViewById(R.id.sample).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextSampleSelectActivity.class.getName(), opened.getComponent().getClassName());
        TextTemplate sample = new TextTemplate();
        sample.text = "Grand opening this Saturday.";
        // The sample comes back under key_textsample_select, and its text should replace the
        // editor's content.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("key_textsample_select", sample));
        assertEquals(sample.text, text(activity, R.id.edittext));
    }

    /** A text over the page's limit is refused with the limit dialog; an empty text goes nowhere (its message is hidden). */
    @Test
    public void textOverTheLimitAndEmptyTextAreRefused() {
        // The intent carries fromtype 8 and synth_max_num 10; the text set below is forty
        // characters long, well past ten.
        Intent intent = homeIntent().putExtra("fromtype", 8).putExtra("synth_max_num", 10);
        CreateWorkActivity activity = Robolectric.buildActivity(CreateWorkActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edittext)).setText("This text is longer than ten characters.");
        activity.findViewById(R.id.playview).performClick();
        // The limit dialog is the latest dialog; it must be showing, not merely created.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertNotNull(tips);
        assertTrue(tips.isShowing());

        // A second page with nothing typed: tapping next must start no activity.
        CreateWorkActivity empty = Robolectric.buildActivity(CreateWorkActivity.class, homeIntent()).setup().get();
        empty.findViewById(R.id.rl_right_tv).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
