/*
 * Exposes a thumbnail image, a preview image and a selection-status image from a layout as public
 * final fields, assigned once by the protected constructor from views a subclass has already
 * found.
 */
package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

public abstract class ThumbBinding extends ViewDataBinding {
  // views
  public final ImageView previewIv;
  public final ImageView selectStatusIv;
  public final ImageView thumbIv;

  protected ThumbBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView previewIv, ImageView selectStatusIv, ImageView thumbIv) {
    super(bindingComponent, root, localFieldCount);
    this.previewIv = previewIv;
    this.selectStatusIv = selectStatusIv;
    this.thumbIv = thumbIv;
  }

}
