/*
 * Holds the views of one popup menu row and reacts to taps on it. bind stores the given MenuItem,
 * shows its title, loads its image through Glide and writes the count text. The stored item is
 * what onClick later reports to the listener, so a tap always reports the item last bound to this
 * recycled row.
 */
package com.iflytek.controlview.popupwindow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.iflytek.controlview.R;

import java.util.Locale;

public class MoreMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * MoreMenuAdapter inflates this layout for every row, so the layout must contain the title,
     * thumb_iv and count_tv views found below.
     */
    public static final int layoutRes = R.layout.more_menu_popup_item;

    private TextView titleView;
    private ImageView thumbView;
    private TextView countView;

    /**
     * Starts as null and is replaced on each bind, because recycled holders show different items
     * over time.
     */
    private MenuItem menuItem;

    private MoreMenuPopupWindow.OnMenuItemClickListener listener;

    private RequestOptions requestOptions;

    public MoreMenuViewHolder(View view, MoreMenuPopupWindow.OnMenuItemClickListener listener) {
        super(view);

        titleView = (TextView) view.findViewById(R.id.title);
        thumbView = (ImageView) view.findViewById(R.id.thumb_iv);
        countView = (TextView) view.findViewById(R.id.count_tv);

        this.listener = listener;

        // The listener is registered on the whole row, so any tap inside it that is not consumed
        // by a child view lands in onClick.
        view.setOnClickListener(this);

        // Built once per holder and reused on every bind, so the image is scaled to fit inside the
        // view without cropping.
        requestOptions = new RequestOptions().centerInside();

    }

    public void bind(MenuItem speaker) {
        this.menuItem = speaker;

        if (this.menuItem != null) {
            titleView.setText(this.menuItem.title);
        }

        // Glide.with(thumbView) ties the load to the view's lifecycle, and into(thumbView)
        // replaces any earlier request on this recycled view.
        Glide.with(thumbView).load(speaker.imageUrl).apply(requestOptions).into(thumbView);

        countView.setText(String.format(Locale.getDefault(), "", speaker.count));
    }

    @Override
    public void onClick(View v) {
        // This only ever matches itemView, since that is the only view that registers this
        // listener.
        if (v == itemView) {
            if (listener != null) {
                listener.onMenuItemClick(menuItem);
            }
        }
    }

}
