/*
 * Binds one photo to a grid cell. It loads the thumbnail as a fixed-size square, shows whether the
 * photo is selected, and sends taps to the presenter. Tapping the cell opens the editor, the
 * preview icon opens the preview, and the status icon asks the presenter to toggle the selection.
 */
package com.iflytek.uvoice.photo;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.iflytek.commonactivity.AbstractViewHolder;
import com.iflytek.commonbizhelper.photosel.Photo;
import com.iflytek.uvoice.databinding.ThumbBinding;

public class SelectPhotoItemViewHolder extends AbstractViewHolder<Photo, SelectPhotoPresenter> implements View.OnClickListener{

    private ThumbBinding binding;
    private RequestOptions requestOptions;
    private Photo photo;
    private int position;

    public SelectPhotoItemViewHolder(ThumbBinding binding, SelectPhotoPresenter presenter, int size) {
        super(binding.getRoot(), presenter);
        this.binding = binding;
        // override with one value requests a square of that many pixels, and centerCrop fills the
        // square without distorting the image.
        requestOptions = new RequestOptions().override(size).centerCrop();
    }

    @Override
    public void bindData(int position, Photo item) {
        // A null item keeps the previous photo, position and listeners.
        if (item == null) {
            return;
        }
        this.position = position;
        this.photo = item;
        Glide.with(binding.thumbIv).load(photo.getShowPath()).apply(requestOptions).into(binding.thumbIv);
        itemView.setOnClickListener(this);

        binding.selectStatusIv.setSelected(photo.selected);
        binding.selectStatusIv.setOnClickListener(this);
        binding.previewIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == itemView) {
            presenter.openEdit(position, photo);
        } else if (view == binding.previewIv) {
            presenter.openPreview(position, photo);
        } else if (view == binding.selectStatusIv) {
            // The icon flips only when toggleSelection returns true, so it stays as it is whenever
            // the presenter refuses.
            if (presenter.toggleSelection(photo)) {
                binding.selectStatusIv.setSelected(! binding.selectStatusIv.isSelected());
            }
        }
    }
}
