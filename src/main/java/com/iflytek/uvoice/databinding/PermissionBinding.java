package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binding of privacy_activity_layout: the privacy text, one selectable row per permission
 * (layout, icon, name, tip) and the next and exit buttons. Parameters follow the fields'
 * alphabetical order.
 */
public abstract class PermissionBinding extends ViewDataBinding {
  // views
  public final Button exitBtn;
  public final ImageView locationIv;
  public final LinearLayout locationLayout;
  public final TextView locationTipTv;
  public final TextView locationTv;
  public final ImageView logoIv;
  public final Button nextBtn;
  public final TextView privacyTv;
  public final ImageView readPhoneStateIv;
  public final LinearLayout readPhoneStateLayout;
  public final TextView readPhoneStateTipTv;
  public final TextView readPhoneStateTv;
  public final ImageView sdIv;
  public final LinearLayout sdLayout;
  public final TextView sdTipTv;
  public final TextView sdTv;

  protected PermissionBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, Button exitBtn, ImageView locationIv, LinearLayout locationLayout, TextView locationTipTv, TextView locationTv, ImageView logoIv, Button nextBtn, TextView privacyTv, ImageView readPhoneStateIv, LinearLayout readPhoneStateLayout, TextView readPhoneStateTipTv, TextView readPhoneStateTv, ImageView sdIv, LinearLayout sdLayout, TextView sdTipTv, TextView sdTv) {
    super(bindingComponent, root, localFieldCount);
    this.exitBtn = exitBtn;
    this.locationIv = locationIv;
    this.locationLayout = locationLayout;
    this.locationTipTv = locationTipTv;
    this.locationTv = locationTv;
    this.logoIv = logoIv;
    this.nextBtn = nextBtn;
    this.privacyTv = privacyTv;
    this.readPhoneStateIv = readPhoneStateIv;
    this.readPhoneStateLayout = readPhoneStateLayout;
    this.readPhoneStateTipTv = readPhoneStateTipTv;
    this.readPhoneStateTv = readPhoneStateTv;
    this.sdIv = sdIv;
    this.sdLayout = sdLayout;
    this.sdTipTv = sdTipTv;
    this.sdTv = sdTv;
  }

}
