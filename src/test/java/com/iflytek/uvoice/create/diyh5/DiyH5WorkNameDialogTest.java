/*
 * Checks the H5 work name dialog's OK button. The dialog opens with an empty main title and "for
 * you" as subtitle, and OK does nothing then. Once a main title is typed, OK passes both titles to
 * the callback.
 */
package com.iflytek.uvoice.create.diyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.iflytek.uvoice.create.diyh5.previewdiy.DiyH5WorkNameDialog;
import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The user names the H5 work: an empty main title is refused, a full name reaches the presenter. */
@RunWith(RobolectricTestRunner.class)
public class DiyH5WorkNameDialogTest {

    @Test
    public void emptyMainTitleIsRefusedAndAFullNameIsPassedOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The array lets the lambda record what the callback received. If got[0] is still null,
        // the callback never ran.
        final String[] got = new String[2];
        DiyH5WorkNameDialog dialog = DiyH5WorkNameDialog.newInstance((main, sub) -> {
            got[0] = main;
            got[1] = sub;
        }, null, "", "for you");
        dialog.show(activity.getSupportFragmentManager(), "name");
        // Committing the show and then idling the looper makes sure the dialog and its views exist
        // before they are looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        // Views are looked up from the root view of the dialog's window, where the OK button is
        // also found.
        android.view.View root = dialog.getDialog().findViewById(R.id.main_name_edit).getRootView();
        root.findViewById(R.id.dlg_ok).performClick();
        // With an empty main title the callback was not called, so got[0] stays null.
        assertNull(got[0]);

        ((EditText) root.findViewById(R.id.main_name_edit)).setText("My card");
        root.findViewById(R.id.dlg_ok).performClick();
        assertEquals("My card", got[0]);
        assertEquals("for you", got[1]);
    }
}
