/*
 * Feeds a RecyclerView whose position 0 is an info row with the speaker description and its price
 * list, followed by one row per Works item appended through addWorks. getItemViewType picks the
 * row kind by position, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * shifts positions down by one so that work rows index the works list from 0. Taps on a work's
 * play view, row or tag go to an OnWorksActionListener together with that works index.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.Works;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 主播详情列表：第一行是主播介绍和价格，其后是主播的配音作品
 */
public class VirtualAnchorDetailAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnWorksActionListener {
        void onWorksPlayClick(Works works, int index);

        void onWorksItemClick(Works works, int index);

        /**
         * Also receives the text of the tag that was tapped.
         */
        void onWorksTagClick(Works works, String tag, int index);
    }

    private static final int TYPE_INFO = 0;
    private static final int TYPE_WORKS = 1;

    private final Context context;
    private final Speaker speaker;
    private final OnWorksActionListener listener;
    /**
     * Starts empty, so the list shows only the info row until addWorks is called.
     */
    private final ArrayList<Works> works = new ArrayList<>();

    public VirtualAnchorDetailAdatper(Context context, Speaker speaker, OnWorksActionListener listener) {
        this.context = context;
        this.speaker = speaker;
        this.listener = listener;
    }

    /**
     * Appends and never replaces. A null list is ignored and triggers no refresh.
     */
    public void addWorks(ArrayList<Works> list) {
        if (list != null) {
            works.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_INFO : TYPE_WORKS;
    }

    @Override
    public int getItemCount() {
        // The info row is always counted, so the count is at least 1 even with no works.
        return 1 + works.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_INFO) {
            return new InfoHolder(inflater.inflate(R.layout.speakers_detail_info_item, parent, false));
        }
        return new WorksHolder(inflater.inflate(R.layout.speakers_detail_works_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InfoHolder) {
            bindInfo((InfoHolder) holder);
        } else {
            // For example, adapter position 3 becomes works index 2, because the info row holds
            // position 0.
            bindWorks((WorksHolder) holder, position - 1);
        }
    }

    private void bindInfo(InfoHolder holder) {
        holder.descView.setText(speaker != null ? speaker.speaker_desc : null);
        // Clears the price views left from an earlier bind before adding new ones. Without this, a
        // rebound holder would show each price twice.
        holder.pricesLayout.removeAllViews();
        // 虚拟主播的价格在 realPrices，真人主播在 realAnchorPrices
        ArrayList<SpeakerPrice> prices = null;
        if (speaker != null) {
            // realPrices is used when realPriceSize() reports any entries, otherwise
            // realAnchorPrices. A null speaker leaves prices null, which hides the title.
            prices = speaker.realPriceSize() > 0 ? speaker.realPrices : speaker.realAnchorPrices;
        }
        if (prices == null || prices.isEmpty()) {
            holder.pricesTitle.setVisibility(View.GONE);
            return;
        }
        holder.pricesTitle.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (SpeakerPrice price : prices) {
            TextView priceView = (TextView) inflater.inflate(R.layout.speakers_detail_price_item, holder.pricesLayout, false);
            priceView.setText(context.getString(R.string.speakers_price_format, price.desc_info,
                    String.format(Locale.US, "%.2f", price.real_amount / 100f)));
            holder.pricesLayout.addView(priceView);
        }
    }

    private void bindWorks(WorksHolder holder, final int index) {
        final Works item = works.get(index);
        holder.nameView.setText(item.works_name);
        holder.textView.setText(item.works_text);
        // Only the first label is considered. A null or empty list, a null first label or empty
        // text all hide the tag.
        final Label label = item.labels != null && item.labels.size() > 0 ? item.labels.get(0) : null;
        if (label != null && StringUtils.isNotEmpty(label.text)) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(label.text);
            // The listener captures item, label and index, where index is the works index and not
            // the adapter position.
            holder.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onWorksTagClick(item, label.text, index);
                    }
                }
            });
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        holder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWorksPlayClick(item, index);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWorksItemClick(item, index);
                }
            }
        });
    }

    static class InfoHolder extends RecyclerView.ViewHolder {
        final TextView descView;
        final TextView pricesTitle;
        final LinearLayout pricesLayout;

        InfoHolder(View view) {
            super(view);
            descView = (TextView) view.findViewById(R.id.speakers_detail_desc);
            pricesTitle = (TextView) view.findViewById(R.id.speakers_detail_prices_title);
            pricesLayout = (LinearLayout) view.findViewById(R.id.speakers_detail_prices);
        }
    }

    static class WorksHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView textView;
        final TextView tagView;
        final View playView;

        WorksHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.speakers_works_name);
            textView = (TextView) view.findViewById(R.id.speakers_works_text);
            tagView = (TextView) view.findViewById(R.id.speakers_works_tag);
            playView = view.findViewById(R.id.speakers_works_play);
        }
    }
}
