/*
 * Holds the views of a form as public final fields: a radio group, six radio buttons, two edit
 * texts, two text views, a checkbox and a button. The protected constructor assigns each field
 * once from views a subclass has already located.
 */
package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public abstract class UnregisterBinding extends ViewDataBinding {
  // views
  public final CheckBox checkbox;
  public final RadioButton other;
  public final EditText otherEditText;
  public final RadioButton privacy;
  public final RadioGroup radioGroup;
  public final RadioButton redundant;
  public final TextView tipContentTv;
  public final TextView tipTv;
  public final RadioButton unbind;
  public final Button unregisterBtn;
  public final RadioButton useAnother;
  public final EditText useAnotherEditText;
  public final RadioButton useHard;

  /**
   * Parameters run in alphabetical field order rather than layout order. Six share the type
   * RadioButton and two share EditText, so swapping two of the same type still compiles but binds
   * the wrong view.
   */
  protected UnregisterBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, CheckBox checkbox, RadioButton other, EditText otherEditText, RadioButton privacy, RadioGroup radioGroup, RadioButton redundant, TextView tipContentTv, TextView tipTv, RadioButton unbind, Button unregisterBtn, RadioButton useAnother, EditText useAnotherEditText, RadioButton useHard) {
    super(bindingComponent, root, localFieldCount);
    this.checkbox = checkbox;
    this.other = other;
    this.otherEditText = otherEditText;
    this.privacy = privacy;
    this.radioGroup = radioGroup;
    this.redundant = redundant;
    this.tipContentTv = tipContentTv;
    this.tipTv = tipTv;
    this.unbind = unbind;
    this.unregisterBtn = unregisterBtn;
    this.useAnother = useAnother;
    this.useAnotherEditText = useAnotherEditText;
    this.useHard = useHard;
  }

}
