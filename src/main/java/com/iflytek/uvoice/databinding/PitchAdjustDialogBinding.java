/*
 * Abstract binding for the pitch adjust dialog: it holds the four views the layout exposes and the
 * dialog variable, while a generated subclass stores the variable, attaches the click listeners
 * and routes clicks back to the dialog.
 */
package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.uvoice.create.PitchAdjustDialog;

/**
 * Binding of pitch_adjust_dialog_layout. The dialog variable receives the clicks: the reset text
 * calls resetPitch, the confirm text calls confirm.
 */
public abstract class PitchAdjustDialogBinding extends ViewDataBinding {
  // views
  public final TextView cancelTv;
  public final TextView confirmTv;
  public final SeekBar seekBar;
  public final TextView seekTv;
  // variables
  protected PitchAdjustDialog mPitchAdjustDialog;

  /**
   * Called by the subclass with the views already cast from its mapped bindings array.
   */
  protected PitchAdjustDialogBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TextView cancelTv, TextView confirmTv, SeekBar seekBar, TextView seekTv) {
    super(bindingComponent, root, localFieldCount);
    this.cancelTv = cancelTv;
    this.confirmTv = confirmTv;
    this.seekBar = seekBar;
    this.seekTv = seekTv;
  }

  public abstract void setPitchAdjustDialog(PitchAdjustDialog pitchAdjustDialog);

  /**
   * Returns the last dialog set, or null before any set.
   */
  public PitchAdjustDialog getPitchAdjustDialog() {
    return mPitchAdjustDialog;
  }

}
