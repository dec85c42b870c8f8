/*
 * Bottom-sheet dialog for choosing a pitch on a seek bar, where 50 counts as the default.
 * newInstance stores the starting pitch and the listener. Each progress change updates pitch, its
 * label, and whether cancelTv is enabled. The bound layout gets this dialog, and confirm passes
 * the current pitch to the listener before dismissing.
 */
package com.iflytek.uvoice.create;

import android.databinding.DataBindingUtil;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;

import com.iflytek.controlview.dialog.BaseDialogFragment;
import com.iflytek.uvoice.databinding.PitchAdjustDialogBinding;
import com.uvoice.peiyinsoftware.R;

public class PitchAdjustDialog extends BaseDialogFragment implements SeekBar.OnSeekBarChangeListener {

    private PitchAdjustDialogBinding binding;
    private int pitch;
    private PitchChangeListener listener;



    /**
     * Fields are set directly rather than through fragment arguments. The listener may be null, in
     * which case confirm only dismisses.
     */
    public static PitchAdjustDialog newInstance(int pitch, PitchChangeListener listener){
        PitchAdjustDialog dialog = new PitchAdjustDialog();
        dialog.pitch = pitch;
        dialog.listener = listener;
        return dialog;
    }
    @Override
    protected View createView(LayoutInflater inflater) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.pitch_adjust_dialog_layout, null, false);
        binding.setPitchAdjustDialog(this);
        binding.seekBar.setOnSeekBarChangeListener(this);
        binding.seekBar.setProgress(pitch);
        binding.seekTv.setText(String.valueOf(pitch));
        // cancelTv is enabled only while the pitch differs from 50. Starting at 62 enables it, and
        // starting at 50 leaves it disabled.
        binding.cancelTv.setEnabled(pitch != 50);
        return binding.getRoot();
    }

    @Override
    protected void setupWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Full width and anchored to the bottom of the screen; if the dialog has no window,
            // the default layout stays.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change is recorded, by drag or by code, so confirm always reports what
        // the bar shows.
        pitch = progress;
        binding.seekTv.setText(String.valueOf(pitch));
        binding.cancelTv.setEnabled(pitch != 50);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The number is visible only while a finger is on the bar.
        binding.seekTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        binding.seekTv.setVisibility(View.INVISIBLE);
    }

    public void resetPitch(){
        // Setting progress to 50 fires onProgressChanged, which updates pitch, the label and
        // cancelTv. If the bar is already at 50, nothing fires, but the state already matches.
        binding.seekBar.setProgress(50);
    }

    public void confirm(){
        if (listener != null) {
            listener.onPitchSelected(pitch);
        }
        dismiss();
    }

    public interface PitchChangeListener{
        void onPitchSelected(int pitch);
    }
}
