/*
 * Exercises my works, my drafts, the settings page with its update check, and the recommend code
 * pages against the StubServer. Data is seeded through AppCalls.run with the app's own request
 * classes, so each page loads what the server holds for the logged-in user. The update test also
 * sets up external storage and a system property that the server reads, and it clears the property
 * afterwards.
 */
package com.iflytek.uvoice.user;

import static com.iflytek.uvoice.res.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.commonbizhelper.upgrade.UpdateDialog;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.uvoice.AppPlayer;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.DraftBoxActivity;
import com.iflytek.uvoice.create.diyh5.previewdiy.reuqest.WorksSynthRequest;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.request.WorksSynthRetOfflineRequest;
import com.iflytek.uvoice.http.request.user.RechargeRecommendListRequest;
import com.iflytek.uvoice.http.request.user.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.request.user.UserWorksQryListRequest;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.config.UserSession;
import com.iflytek.uvoice.user.settings.SettingsActivity;
import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** My works, my drafts, settings (the tab's about row) and the recommend code page. */
public class MineWorksTest extends MineTabBase {

    @Test
    public void myWorksListsTheAudioAndH5WorksAndDeletesAnH5Work() throws Exception {
        logIn();
        SynthInfo text = new SynthInfo();
        text.speaker_no = "60100";
        text.speaking_text = "Welcome to our shop.";
        ArrayList<SynthInfo> infos = new ArrayList<>();
        infos.add(text);
        // Adding the synth returns a temp works id, which names the audio file the server writes
        // and links the calls that follow.
        String id = AppCalls.<Works_synth_addResult>run(
                cb -> new WorksSynthAddRequest(cb, infos, 1, null, "", "", false, 1)).temp_works_id;
        // kept as the user's work, as the pay page keeps it
        String audio = server.fileUrl(server.filesDir().list((d, n) -> n.startsWith("works_" + id + "_0."))[0]);
        AppCalls.run(cb -> new WorksSynthRetOfflineRequest(cb, id, audio, "2", ""));
        // This call adds the H5 work that the H5 list later shows.
        AppCalls.run(cb -> new WorksSynthRequest("t1", "{}", id, "", "Shop card", "", 0, cb));

        mineTab().findViewById(R.id.myworks).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MyWorksActivity.class.getName(), open.getComponent().getClassName());
        Activity works = Robolectric.buildActivity(MyWorksActivity.class, open).setup().get();
        RecyclerView audios = works.findViewById(R.id.mine_works_list);
        // Exactly one audio work must appear in the list.
        waitFor("audio work", () -> AppPlayer.count(audios) == 1);
        // the user's works of a real speaker: none (the real speakers' tab asks under a hidden key)
        assertEquals(0, AppCalls.<Qry_user_works_listResult>run(cb -> new UserWorksQryListRequest(cb, 0, 20, "1", 2)).size());

        // Switching to the H5 tab shows the list of H5 works.
        works.findViewById(R.id.tv_h5).performClick();
        ListView h5 = works.findViewById(R.id.diyh5_list);
        waitFor("H5 work", () -> h5.getAdapter() != null && h5.getAdapter().getCount() == 1);
        // Tapping the row opens a manage dialog, and its delete action must leave the list empty.
        h5.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.diyh5_manage_delete).performClick();
        waitFor("H5 work deleted", () -> h5.getAdapter().getCount() == 0);
    }

    /** Recreated (rotation): back goes through the page the pager shows and leaves. */
    @Test
    public void recreatedMyWorksGoesBackThroughTheShownPage() throws Exception {
        logIn();
        // recreate() destroys and rebuilds the activity, as a rotation does, before back is
        // pressed.
        Activity works = Robolectric.buildActivity(MyWorksActivity.class).setup().recreate().get();
        works.onBackPressed();
        assertTrue(works.isFinishing());
    }

    @Test
    public void myDraftsListsAServerDraftAndOpensItInCreateWork() throws Exception {
        logIn();
        // The draft is saved on the server first, so the draft box has it to load.
        AppCalls.run(cb -> new UserDraftsSaveRequest(cb, null, "Shop advert", "Welcome to our shop.", 60100, 0, 0));
        mineTab().findViewById(R.id.mydraft).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DraftBoxActivity.class.getName(), open.getComponent().getClassName());
        Activity box = Robolectric.buildActivity(DraftBoxActivity.class, open).setup().get();
        RecyclerView rows = box.findViewById(R.id.recyclerview);
        // At least one row is required, because the box may hold other rows as well.
        waitFor("draft", () -> AppPlayer.count(rows) >= 1);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind view holders;
        // without it findViewHolderForAdapterPosition finds none.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = null;
        // The loop stops at the first position whose holder has the draft name view, which skips
        // rows of other kinds.
        for (int i = 0; row == null && i < AppPlayer.count(rows); i++) {
            row = rows.findViewHolderForAdapterPosition(i);
            row = row != null && row.itemView.findViewById(R.id.mine_draft_name) != null ? row : null;
        }
        row.itemView.performClick();
        Intent edit = shadowOf(box).getNextStartedActivity();
        assertEquals(CreateWorkActivity.class.getName(), edit.getComponent().getClassName());
        // The draft reaches CreateWorkActivity as the serializable extra named draft.
        assertEquals("Shop advert", ((UserDrafts) edit.getSerializableExtra("draft")).work_name);
    }

    @Test
    public void theAboutRowOpensSettingsWhichChecksForAnUpdate() throws Exception {
        Intent open = tapMenu(mineTab(), MinetabItem.TYPE_ABOUT);
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        assertEquals(page.getString(R.string.app_name), ((TextView) page.findViewById(R.id.appname)).getText().toString());
        // the first row checks for an update; the server has none
        ((ListView) page.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        waitFor("checked", () -> page.getString(R.string.noneedupgrade).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A newer version held by the server: the settings page's check offers it and downloads its package. */
    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        // Clearing the static instance makes StorageDirs be created again from the storage this
        // test set up.
        ReflectionHelpers.setStaticField(StorageDirs.class, "instance", null); // this test's storage
        // The server reports 9.0 as the latest version while this property is set; the finally
        // block clears it so later tests see no update.
        System.setProperty("stubserver.latestVersion", "9.0");
        try {
            // Building the settings page alone starts the check, so no row is tapped.
            Robolectric.buildActivity(SettingsActivity.class).setup();
            waitFor("offered", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
            Intent[] install = new Intent[1];
            // getNextStartedActivity removes the intent it returns, so the array keeps the first
            // one found, and the || reads no further once it is set; the array also lets the
            // lambda assign it.
            waitFor("installer", () -> install[0] != null || (install[0] = shadowOf(getApplication()).getNextStartedActivity()) != null);
            // Once the package is downloaded, the installer must be started.
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        } finally {
            System.clearProperty("stubserver.latestVersion");
        }
    }

    @Test
    public void aRecommendCodeIsBound() throws Exception {
        logIn();
        // The first account is the friend; its userInfo and phone are kept before the second logIn
        // replaces the session user.
        UserInfo friendInfo = UserSession.getInstance().userInfo;
        String friend = UserSession.getInstance().getPhone();
        logIn();
        mineTab();
        Activity page = Robolectric.buildActivity(RecommendCodeActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.code_edit)).setText(friend);
        page.findViewById(R.id.confirm).performClick();
        View done = page.findViewById(R.id.success_layout);
        // A successful bind shows the success layout.
        waitFor("bound", () -> done.getVisibility() == View.VISIBLE);
        page.findViewById(R.id.recommend).performClick();
        assertEquals(RecommendFdsActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // the friend's recommend page counts one user
        UserSession.getInstance().userInfo = friendInfo;
        // Queried as the friend, the count of recommended users must be exactly one, which is the
        // second account.
        assertEquals(1, AppCalls.<Recharge_recommend_listResult>run(
                cb -> new RechargeRecommendListRequest(cb, 0, 0, friendInfo.id, 1)).total_user_count);
    }

    @Test
    public void theRecommendFriendsPageLaysOutTheUsersCodeAndInviteTotals() throws Exception {
        logIn();
        Activity page = Robolectric.buildActivity(RecommendFdsActivity.class).setup().get(); // laid out
        TextView count = page.findViewById(R.id.recommend_count);
        // The invite totals arrive asynchronously, so any text means they have loaded.
        waitFor("invite totals", () -> count.getText().length() > 0);
        assertEquals(UserSession.getInstance().userInfo.recommend_code,
                ((TextView) page.findViewById(R.id.code)).getText().toString());
        // A new user has invited no one, so both totals are 0.
        assertEquals(page.getString(R.string.recommend_count_tips, "0", "0"), count.getText().toString());
    }
}
