/*
 * Supplies a Gallery with one avatar view per speaker, drawing the item at selectedPosition large
 * and opaque and every other item smaller and faded. Callers move the highlight through
 * setSelectedPosition, which redraws the gallery only when the index actually changes. getView
 * resizes and re-fades each recycled view on every call, so no earlier size or alpha carries over.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.Speaker;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

public class SpeakerGalleryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The constructor stores the caller's list reference as given. A null list makes getCount
     * report zero items.
     */
    private ArrayList<Speaker> speakers;
    private Context context;

    public SpeakerGalleryAdapter(Context context, ArrayList<Speaker> speakers, int selectedPosition){
        this.context = context;
        this.speakers = speakers;
        inflater = LayoutInflater.from(context);
        this.selectedPosition = selectedPosition;
        // Both edge lengths come from DensityUtils.a with 135 and 85. They are computed once here
        // and reused for every item.
        selectedSize = DensityUtils.a(135.0F, context);
        unselectedSize = DensityUtils.a(85.0F, context);
    }

    private int selectedPosition;
    private int selectedSize;
    private int unselectedSize;

    public void setSelectedPosition(int selectedPosition) {
        // Skipping an equal index avoids a needless full redraw of the gallery.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return speakers != null ? speakers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            // Inflated without a parent, so the item's size comes only from the
            // Gallery.LayoutParams set further down.
            convertView = inflater.inflate(R.layout.virtualanchor_gallery_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.header_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        Speaker speaker = speakers.get(position);
        // A null speaker leaves whatever image the recycled view last showed.
        if (speaker != null) {
            if (StringUtils.b(speaker.img_url)) {
                FrescoCacheUtil.a((DraweeView) viewHolder.imageView, speaker.img_url);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.auther_img);
            }
        }

        // Both branches set size and alpha because a recycled view may still carry the other
        // state. 0xFF is fully opaque and 0x55 is 85 of 255.
        if(selectedPosition == position) {
            convertView.setLayoutParams(new Gallery.LayoutParams(selectedSize, selectedSize));
            viewHolder.imageView.setAlpha(0xFF);
        } else {
            convertView.setLayoutParams(new Gallery.LayoutParams(unselectedSize, unselectedSize));
            viewHolder.imageView.setAlpha(0x55);
        }

        return convertView;
    }

    private class ViewHolder {
        public SimpleDraweeView imageView;
    }
}
