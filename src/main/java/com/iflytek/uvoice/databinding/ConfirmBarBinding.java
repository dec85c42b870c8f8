package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Binding of select_diy_h5_type_dialog: a title and two buttons. Parameters follow the fields'
 * alphabetical order.
 */
public abstract class ConfirmBarBinding extends ViewDataBinding {
  // views
  public final Button cancelBtn;
  public final Button confirmBtn;
  public final TextView titleTv;

  protected ConfirmBarBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, Button cancelBtn, Button confirmBtn, TextView titleTv) {
    super(bindingComponent, root, localFieldCount);
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.titleTv = titleTv;
  }

}
