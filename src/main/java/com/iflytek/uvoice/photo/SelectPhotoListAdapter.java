/*
 * Supplies view holders for the three-column photo grid and lets the fragment replace the whole
 * photo list.
 */
package com.iflytek.uvoice.photo;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.ViewGroup;

import com.iflytek.common.system.ScreenSize;
import com.iflytek.commonactivity.AbstractAdapter;
import com.iflytek.commonbizhelper.photosel.Photo;
import com.iflytek.uvoice.databinding.ThumbBinding;
import com.lg.lrcview_master.DensityUtil;
import com.uvoice.peiyinsoftware.R;

import java.util.List;

public class SelectPhotoListAdapter extends AbstractAdapter<Photo, SelectPhotoPresenter, SelectPhotoItemViewHolder> {

    /**
     * Each cell is a third of the screen width after two 3dp gaps. For example, a 1080 pixel
     * screen at density 3 gives (1080 - 18) / 3 = 354. Field initializers run after the superclass
     * constructor, and context is cast to Activity here.
     */
    private int itemSize = (ScreenSize.getScreenSize((Activity) context).width - DensityUtil.dp2px(3.0F, context) * 2) / 3;

    public SelectPhotoListAdapter(Context context, List<Photo> items, SelectPhotoPresenter presenter) {
        super(context, items, presenter);
    }

    public void setPhotos(List<Photo> photos) {
        // Swaps in the new list without copying it and redraws every cell.
        this.items = photos;
        notifyDataSetChanged();
    }

    @Override
    public SelectPhotoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectPhotoItemViewHolder((ThumbBinding) DataBindingUtil.inflate(inflater, R.layout.select_photo_item_viewholder, null, false), presenter, itemSize);
    }
}
