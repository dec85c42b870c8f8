/*
 * Inflates and fills one video template card in the home grid: thumbnail, label row, usage count,
 * duration, name, current price and a struck-through earlier price. The constructor finds the
 * views, puts one click listener on the whole card and works out a square decode size for the
 * image. onBindPosition tags the card with its item and position, then onBindModel fills the
 * views. A nested MultiTypeAdapter turns item.labels into rows through HomeLabelHolderFactory.
 */
package com.iflytek.uvoice.res.home;

import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.controlview.LinearLayoutForListView;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.common.MultiTypeAdapter;
import com.iflytek.uvoice.common.TypeBinding;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

class HomeVideoItemHolder extends ItemHolder<VideoTemplate>  {

    private final SimpleDraweeView pictureView;
    private final LinearLayoutForListView labelList;
    private final TextView itemCountView;
    private final TextView durationView;
    private final TextView nameView;
    private final TextView priceView;
    private final TextView deprecatedPriceView;

    private final ResizeOptions resizeOptions;
    private final ArrayList<TypeBinding<Label>> itemAdapters = new ArrayList<>();

    HomeVideoItemHolder(ViewGroup vg, View.OnClickListener listener) {
        super(LayoutInflater.from(vg.getContext()).inflate(R.layout.fragment_home_video_item, vg, false));
        // The plain tag holds the holder itself. The keyed tags set on each bind use separate
        // slots and do not replace it.
        itemView.setTag(this);
        pictureView = (SimpleDraweeView) itemView.findViewById(R.id.picture);
        labelList = (LinearLayoutForListView) itemView.findViewById(R.id.label_list);
        // 制作次数
        itemCountView = (TextView) itemView.findViewById(R.id.item_count);
        // 时长
        durationView = (TextView) itemView.findViewById(R.id.duration);
        // 视频名字
        nameView = (TextView) itemView.findViewById(R.id.video_name);
        // 当前价格
        priceView = (TextView) itemView.findViewById(R.id.price);
        // 原价
        deprecatedPriceView = (TextView) itemView.findViewById(R.id.deprecated_price);
        // ORing the flags keeps the paint's existing flags and adds strike-through.
        deprecatedPriceView.getPaint().setFlags(deprecatedPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        itemView.setOnClickListener(listener);

        itemAdapters.add(new TypeBinding<>(Label.class, new HomeLabelHolderFactory(R.layout.fragment_home_video_item_label)));
        DisplayMetrics dm = vg.getResources().getDisplayMetrics();
        // Takes half the screen width minus 40dp, then two thirds of that. For example, a screen
        // 1080px wide at density 3 gives 540 - 120 = 420, and 420 / 3f * 2 = 280, so the resize is
        // 280 by 280.
        int width = (int) ((dm.widthPixels / 2 - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                dm)) / 3f * 2);
        resizeOptions = new ResizeOptions(width, width);
    }

    @Override
    protected void onBindPosition(VideoTemplate item, int position) {
        // The tags are set before the base class call. A click handler can then read the clicked
        // item and its position back from the view.
        itemView.setTag(itemView.getId(), item);
        itemView.setTag(R.id.adapter_item_position, position);
        super.onBindPosition(item, position);
    }

    @Override
    protected void onBindModel(VideoTemplate item) {
        FrescoCacheUtil.loadImage(pictureView, item.thumb_url, resizeOptions);
        // A new label adapter is made on every bind, and each one shares itemAdapters.
        labelList.setAdapter(new MultiTypeAdapter<>(item.labels, itemAdapters));
        // 制作次数
        itemCountView.setText(String.format("%s次制作", item.used_times));
        durationView.setText(item.getDurationStr());
        nameView.setText(item.name);
        priceView.setText(item.price_desc);
        deprecatedPriceView.setText(item.price_desc_prediscount);
    }
}
