/*
 * Shows the controlview dialogs on a fresh AnimationActivity and records listener calls in events.
 * ConfirmDialog and TipDialog are driven by clicking their buttons. DialogCallback timeouts are
 * tested by advancing Robolectric's paused main-looper clock with idleFor, so the exact time of
 * the timeout is checked. An ActivityController subclass checks that cancelling its loading dialog
 * reports the type it was shown with. RxConfirmDialog is checked to deliver cancel and confirm to
 * its subscriber. text() reads a TextView's text by id from a dialog.
 */
package com.iflytek.controlview.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.R;
import com.iflytek.controlview.dialog.rxdialog.ConfirmListener;
import com.iflytek.controlview.dialog.rxdialog.RxConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogsTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Page casts this field to AnimationActivity, so the activity must be built as one here.
        activity = Robolectric.buildActivity(AnimationActivity.class).setup().get();
    }

    @Test
    public void confirmDialogShowsItsTextsAndReportsEachButton() {
        ConfirmDialog dialog = new ConfirmDialog(activity, "", "Delete it?", "Delete", "Keep", false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                events.add("confirm");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.uibase_dialog_title).getVisibility());
        assertEquals("Delete it?", text(dialog, R.id.uibase_dialog_message));
        assertEquals("Delete", text(dialog, R.id.uibase_dialog_confirm));
        dialog.findViewById(R.id.uibase_dialog_confirm).performClick();
        // A confirm click dismisses the dialog. It is shown again so that the same listener can
        // also be checked for cancel.
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.uibase_dialog_cancel).performClick();
        assertEquals("[confirm, cancel]", events.toString());
    }

    @Test
    public void listenerWithPositiveAndNegativeNamesGetsTheChoiceToo() {
        // The listener overrides only onPositiveClick, and a confirm click still reaches it.
        ConfirmDialog dialog = new ConfirmDialog(activity, "Paid?", null, false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick() {
                events.add("positive");
            }
        });
        dialog.show();
        dialog.findViewById(R.id.uibase_dialog_confirm).performClick();
        assertEquals("[positive]", events.toString());
    }

    @Test
    public void tipDialogWithHiddenCancelOffersOnlyConfirm() {
        TipDialog dialog = new TipDialog(activity, "Download finished", "Saved to /music", true);
        // The cancel button is hidden before showDialog, and it stays GONE once the dialog is
        // shown.
        dialog.hideCancelButton();
        dialog.showDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.uibase_dialog_cancel).getVisibility());
        assertEquals("Saved to /music", text(dialog, R.id.uibase_dialog_message));
        dialog.findViewById(R.id.uibase_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogTimesOutAndReportsItsId() {
        // A 15000 ms timeout. The request code 101 is what the listener later receives as id.
        DialogCallback dialog = new DialogCallback(activity, 15000);
        dialog.setRequestCode(101);
        dialog.setLoadingDialogListener(new DialogCallback.LoadingDialogListener() {
            @Override
            public void onButtonClick(DialogCallback d, int id) {
                events.add("timeout " + id);
            }
        });
        dialog.show();
        // At 14000 ms nothing has fired. The next 1000 ms reach 15000, at which point the dialog
        // dismisses itself and reports 101.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14000));
        assertTrue(dialog.isShowing());
        assertTrue(events.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(dialog.isShowing());
        assertEquals("[timeout 101]", events.toString());
    }

    @Test
    public void loadingDialogDismissedBeforeItsTimeoutStaysQuiet() {
        DialogCallback dialog = new DialogCallback(activity, 1000);
        dialog.setDialogListener(new DialogCallback.LoadingDialogListener() {
            @Override
            public void onDialogEvent(DialogCallback d, int id) {
                events.add("timeout");
            }
        });
        dialog.show();
        dialog.dismiss();
        // Dismissed at once with a 1000 ms timeout, so 5000 ms of idling must bring no event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(events.isEmpty());
    }

    @Test
    public void controllerDialogCancelTellsTheTypeItWasShownWith() {
        // An array, so the local class below can write to it; captured locals must be effectively
        // final.
        final int[] cancelledType = {-1};
        class Page extends ActivityController {
            Page() {
                super((AnimationActivity) DialogsTest.this.activity);
            }

            void load() {
                // The last argument, 1, is the type that the cancel path is expected to report
                // back.
                showLoadingDialog(-1, true, 1);
            }

            @Override
            protected View createContentView() {
                return new View(activity);
            }

            @Override
            public CharSequence getTitle() {
                return "";
            }

            @Override
            public void onActivityResultHandled(int requestCode, int resultCode, android.content.Intent data) {
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelledType[0] = ((DialogCallback) dialog).getDialogType();
            }
        }
        new Page().load();
        Object shown = ShadowDialog.getLatestDialog();
        ((DialogCallback) shown).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancelledType[0]);
    }

    @Test
    public void rxConfirmDialogEmitsTheChoice() {
        // Each show builds a new ConfirmDialog. getLatestDialog then picks the one just shown,
        // whose title is the first string.
        RxConfirmDialog.show(activity, "Clear cache?", "").subscribe(new ConfirmListener() {
            @Override
            public void onConfirm() {
                events.add("confirm");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear cache?", text(dialog, R.id.uibase_dialog_title));
        dialog.findViewById(R.id.uibase_dialog_cancel).performClick();

        RxConfirmDialog.show(activity, "Clear cache?", "").subscribe(new ConfirmListener() {
            @Override
            public void onConfirm() {
                events.add("confirm");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.uibase_dialog_confirm).performClick();
        // The first dialog was cancelled and the second confirmed, each through its own
        // subscriber.
        assertEquals("[cancel, confirm]", events.toString());
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
