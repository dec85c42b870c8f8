package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Binding of diy_h5_work_name_dialog: the main and sub name edits with their clear buttons, and
 * the bar holding the ok and cancel buttons.
 */
public abstract class NameEditDialogBinding extends ViewDataBinding {
  // views
  public final View cancelOkLayout;
  public final ImageView mainNameClear;
  public final EditText mainNameEdit;
  public final ImageView subNameClear;
  public final EditText subNameEdit;

  protected NameEditDialogBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, View cancelOkLayout, ImageView mainNameClear, EditText mainNameEdit, ImageView subNameClear, EditText subNameEdit) {
    super(bindingComponent, root, localFieldCount);
    this.cancelOkLayout = cancelOkLayout;
    this.mainNameClear = mainNameClear;
    this.mainNameEdit = mainNameEdit;
    this.subNameClear = subNameClear;
    this.subNameEdit = subNameEdit;
  }

}
