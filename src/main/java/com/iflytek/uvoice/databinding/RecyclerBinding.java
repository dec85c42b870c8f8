/*
 * Holds the confirm button and the recycler view of a layout as public final fields, set once
 * through the protected constructor that subclasses call with views they have already looked up.
 */
package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

public abstract class RecyclerBinding extends ViewDataBinding {
  // views
  public final Button confirmSelectBtn;
  public final RecyclerView recyclerView;

  protected RecyclerBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, Button confirmSelectBtn, RecyclerView recyclerView) {
    super(bindingComponent, root, localFieldCount);
    this.confirmSelectBtn = confirmSelectBtn;
    this.recyclerView = recyclerView;
  }

}
