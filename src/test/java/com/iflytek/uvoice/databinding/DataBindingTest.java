/*
 * Checks data-binding use under Robolectric with a plain Application. PitchAdjustDialog is shown
 * from an AppCompatActivity, its seek bar and label start at the given pitch, and its reset and
 * confirm clicks are tested. The generated bindings of three layouts must hold the views of their
 * ids, and a layout without a binding must give none. The main looper is idled after showing and
 * after confirming, so the fragment transactions have run before the checks.
 */
package com.iflytek.uvoice.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.uvoice.create.PitchAdjustDialog;
import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataBindingTest {

    @Test
    public void pitchDialogBindsItsLayoutAndClicksReachTheDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<Integer> picked = new ArrayList<>();
        PitchAdjustDialog dialog = PitchAdjustDialog.newInstance(40, new PitchAdjustDialog.PitchChangeListener() {
            @Override
            public void onPitchSelected(int pitch) {
                picked.add(pitch);
            }
        });
        // show commits the fragment asynchronously; idling lets the dialog create its view before
        // getView is used.
        dialog.show(activity.getSupportFragmentManager(), "pitch");
        shadowOf(Looper.getMainLooper()).idle();

        SeekBar seekBar = (SeekBar) dialog.getView().findViewById(R.id.seek_bar);
        TextView seekTv = (TextView) dialog.getView().findViewById(R.id.seek_tv);
        // The pitch given to newInstance, 40, shows on both the bar and its label.
        assertEquals(40, seekBar.getProgress());
        assertEquals("40", seekTv.getText().toString());

        // The reset text goes through the binding's click callback to resetPitch.
        dialog.getView().findViewById(R.id.cancel_tv).performClick();
        // Reset moves both from 40 to 50.
        assertEquals(50, seekBar.getProgress());
        assertEquals("50", seekTv.getText().toString());

        // Confirm hands the current pitch, 50 after the reset, to the listener and dismisses the
        // dialog; the dismissal also needs the looper idled.
        dialog.getView().findViewById(R.id.confirm_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[50]", picked.toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void inflatedBindingsHoldTheViewsOfTheirLayouts() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);

        UnregisterBinding unregister = DataBindingUtil.inflate(inflater, R.layout.user_unregister_fragment, null, false);
        assertEquals(R.id.use_another_edit_text, unregister.useAnotherEditText.getId());
        assertEquals(R.id.other_edit_text, unregister.otherEditText.getId());
        assertEquals(R.id.tip_content_tv, unregister.tipContentTv.getId());
        // DataBindingUtil keeps the binding as the tag of its root view, which is how a later bind
        // of the same view finds it.
        assertSame(unregister, unregister.getRoot().getTag());

        // setContentView inflates the layout and makes it the activity's content, which is why its
        // root is attached to the window.
        PermissionBinding permission = DataBindingUtil.setContentView(activity, R.layout.privacy_activity_layout);
        assertEquals(R.id.sd_tip_tv, permission.sdTipTv.getId());
        assertEquals(R.id.read_phone_state_layout, permission.readPhoneStateLayout.getId());
        assertEquals(R.id.exit_btn, permission.exitBtn.getId());
        assertTrue(permission.getRoot().isAttachedToWindow());

        // The field names differ from the ids: cancelBtn is bound to delete_last_page_btn and
        // confirmBtn to direct_create_btn.
        ConfirmBarBinding bar = DataBindingUtil.inflate(inflater, R.layout.select_diy_h5_type_dialog, null, false);
        assertEquals(R.id.delete_last_page_btn, bar.cancelBtn.getId());
        assertEquals(R.id.direct_create_btn, bar.confirmBtn.getId());
    }

    @Test
    public void layoutWithoutBindingGivesNoBinding() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // title_layout has no generated binding, so inflate gives null instead of a binding.
        assertNull(DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.title_layout, null, false));
    }
}
