/*
 * Maps a layout resource id plus an inflated root view to the generated binding class for that
 * layout, for twelve layouts of this app. A static table turns each layout id into a small local
 * index. The view's tag is then checked against the exact expected "layout/<name>_0" string, and
 * only a match constructs the binding. Unknown layouts return null, and the base-adapters mapper
 * returned by collectDependencies covers layouts outside this table.
 */
package com.iflytek.uvoice;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.iflytek.uvoice.databinding.CoverItemBindingImpl;
import com.iflytek.uvoice.databinding.NameEditDialogBindingImpl;
import com.iflytek.uvoice.databinding.PageActionBindingImpl;
import com.iflytek.uvoice.databinding.PermissionBindingImpl;
import com.iflytek.uvoice.databinding.PitchAdjustDialogBindingImpl;
import com.iflytek.uvoice.databinding.PosterBindingImpl;
import com.iflytek.uvoice.databinding.QrCodeBindingImpl;
import com.iflytek.uvoice.databinding.RecyclerBindingImpl;
import com.iflytek.uvoice.databinding.ShareBindingImpl;
import com.iflytek.uvoice.databinding.ThumbBindingImpl;
import com.iflytek.uvoice.databinding.ThumbItemBindingImpl;
import com.iflytek.uvoice.databinding.UnregisterBindingImpl;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps each layout id to a local index from 1 to 12; SparseIntArray.get returns 0 for absent
   * keys, so 0 means the layout is not one of these.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(12);

  static {
    layoutIds.put(R.layout.diy_h5_work_name_dialog, 1);
    layoutIds.put(R.layout.h5_template_item_layout, 2);
    layoutIds.put(R.layout.h5_work_share_fragment, 3);
    layoutIds.put(R.layout.h5_work_share_link_layout, 4);
    layoutIds.put(R.layout.h5_work_share_poster_layout, 5);
    layoutIds.put(R.layout.h5_work_share_qr_code_layout, 6);
    layoutIds.put(R.layout.pitch_adjust_dialog_layout, 7);
    layoutIds.put(R.layout.privacy_activity_layout, 8);
    layoutIds.put(R.layout.select_diy_h5_type_dialog, 9);
    layoutIds.put(R.layout.select_photo_item_viewholder, 10);
    layoutIds.put(R.layout.select_photo_list_fragment, 11);
    layoutIds.put(R.layout.user_unregister_fragment, 12);
  }

  /**
   * Single-root lookup: resolve the local index, validate the root tag, then build the matching
   * binding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.pitch_adjust_dialog_layout yields 7 and constructs
    // PitchAdjustDialogBindingImpl; any id not in the table yields 0 and falls through to return
    // null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The generated layout stores its identity in the root view's tag; a missing tag for a known
      // layout is an error here, not a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag with the "_0" suffix; any other tag for a known layout
      // throws IllegalArgumentException naming the layout.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/diy_h5_work_name_dialog_0".equals(tag)) {
            return new NameEditDialogBindingImpl(bindingComponent, view);
          }
          // The message carries the received tag, so any tag that differs from the expected
          // string, such as another suffix, shows in the exception text.
          throw new IllegalArgumentException("The tag for diy_h5_work_name_dialog is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/h5_template_item_layout_0".equals(tag)) {
            return new CoverItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for h5_template_item_layout is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/h5_work_share_fragment_0".equals(tag)) {
            return new ShareBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for h5_work_share_fragment is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/h5_work_share_link_layout_0".equals(tag)) {
            return new ThumbItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for h5_work_share_link_layout is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/h5_work_share_poster_layout_0".equals(tag)) {
            return new PosterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for h5_work_share_poster_layout is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/h5_work_share_qr_code_layout_0".equals(tag)) {
            return new QrCodeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for h5_work_share_qr_code_layout is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/pitch_adjust_dialog_layout_0".equals(tag)) {
            return new PitchAdjustDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for pitch_adjust_dialog_layout is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/privacy_activity_layout_0".equals(tag)) {
            return new PermissionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for privacy_activity_layout is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/select_diy_h5_type_dialog_0".equals(tag)) {
            return new PageActionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for select_diy_h5_type_dialog is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/select_photo_item_viewholder_0".equals(tag)) {
            return new ThumbBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for select_photo_item_viewholder is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/select_photo_list_fragment_0".equals(tag)) {
            return new RecyclerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for select_photo_list_fragment is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/user_unregister_fragment_0".equals(tag)) {
            return new UnregisterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for user_unregister_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts absent from the table; null signals that this mapper has no binding
    // for the id.
    return null;
  }

  /**
   * Multi-root variant: after the same tag check on the first view it returns null for every
   * input, including known layouts, so none of these twelve layouts is bound from several root
   * views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Returns one extra mapper, from the data binding base-adapters library, so lookups for layouts
   * outside this table can be answered there.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
