/*
 * Shows two dialogs on a bare Activity under a plain Application and checks their views and
 * buttons. TimeTooLongDialog shows its limit, and its edit button runs the listener and dismisses
 * the dialog. RingDialog built with false hides its message, and its negative button dismisses the
 * dialog without running the listener.
 */
package com.iflytek.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MineDialogsTest {

    @Test
    public void timeTooLongDialogShowsLimitAndEditClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array counts the clicks, because the anonymous listener cannot change a
        // local int.
        final int[] clicks = {0};
        TimeTooLongDialog dialog = new TimeTooLongDialog(activity, 90000L, 60L, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        dialog.show();
        String hint = ((TextView) dialog.findViewById(R.id.message_hint)).getText().toString();
        // The hint must contain the 60 passed as the constructor's third argument.
        assertTrue(hint, hint.contains("60"));
        dialog.findViewById(R.id.cancel_to_edit).performClick();
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ringDialogHidesMessageWhenAskedAndNegativeOnlyCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] clicks = {0};
        RingDialog dialog = new RingDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        }, false);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.message).getVisibility());
        dialog.findViewById(R.id.button_negative).performClick();
        // No clicks are counted, because the negative button does not run the listener given to
        // RingDialog.
        assertEquals(0, clicks[0]);
        assertFalse(dialog.isShowing());
    }
}
