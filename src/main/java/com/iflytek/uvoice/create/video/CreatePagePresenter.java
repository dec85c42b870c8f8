/*
 * Builds the video creation screen: a list of the template's price levels with one marked as
 * selected, and a create button. Create, when at least one price exists, opens
 * VideoTimeSelectDialog for the selected price. Choosing now or idle builds a VideoWorkSaver and
 * continues saving with the current worksId. Through SaveListener, onSaveSuccess stores the new
 * works id, and onPayOrderCreated opens the work's detail page and closes this activity. The
 * adapter changes selected when a row is tapped; onClick and save read it.
 */
package com.iflytek.uvoice.create.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

/**
 * 作品制作页面: the user picks one of the template's price levels and when to make the video
 * (now or at idle time); the work is then saved with its pay order and its detail page opens.
 */
public class CreatePagePresenter extends ActivityController implements View.OnClickListener,
        VideoTimeSelectDialog.OnTimeSelectListener, VideoWorkSaver.SaveListener {
    private VideoTemplate template;
    private Tag tag;
    private Video_price_listResult priceResult;
    /**
     * Starts as the value passed in and is replaced in onSaveSuccess; onPayOrderCreated uses
     * whatever value it holds at that moment.
     */
    private String worksId;
    private boolean preLogin;
    /**
     * Starts at 0, so the first price level is used until another row is tapped; it indexes
     * priceResult.videoPrices.
     */
    private int selected = 0;
    private TextView createButton;

    public CreatePagePresenter(AnimationActivity activity, VideoTemplate template, Tag tag,
                               Video_price_listResult priceResult, String worksId, boolean preLogin) {
        super(activity);
        this.template = template;
        this.tag = tag;
        this.priceResult = priceResult;
        this.worksId = worksId;
        this.preLogin = preLogin;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.videocreate_layout, null);
        createButton = (TextView) view.findViewById(R.id.create_btn);
        createButton.setOnClickListener(this);
        XRecyclerView listView = (XRecyclerView) view.findViewById(R.id.listview);
        listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        listView.setLoadingMoreEnabled(false);
        listView.setAdapter(new PriceAdapter());
        return view;
    }

    @Override
    public void onClick(View v) {
        // The size check keeps an empty price list from reaching get(selected); with no prices the
        // button does nothing.
        if (v == createButton && priceResult.size() > 0) {
            new VideoTimeSelectDialog(activity, priceResult.videoPrices.get(selected), this).show();
        }
    }

    @Override
    public void onNowSelected() {
        save(false);
    }

    @Override
    public void onIdleSelected() {
        save(true);
    }

    /** idle: the video is made later at idle time (the order's second gen type). */
    private void save(boolean idle) {
        // Each choice builds a new saver with the price selected at that moment, flagged for idle
        // time or now.
        VideoWorkSaver saver = new VideoWorkSaver(activity, template, priceResult.videoPrices.get(selected), idle, null, -1, this);
        saver.continueSave(worksId);
    }

    @Override
    public void onSaveSuccess(String worksId) {
        this.worksId = worksId;
    }

    @Override
    public void onPayOrderCreated(Pay_order_genResult result) {
        // The detail page gets the works id held at this point, plus the template's name,
        // thumbnail and id.
        openDetail(activity, savedWorks(worksId, template));
        activity.finish();
    }

    /** The work saved from the template, as its detail page shows it. */
    static VideoWorks savedWorks(String worksId, VideoTemplate template) {
        // Only these four fields are set; the other VideoWorks fields keep their default values.
        VideoWorks works = new VideoWorks();
        works.id = worksId;
        works.name = template.name;
        works.thumb_url = template.thumb_url;
        works.template_id = template.id;
        return works;
    }

    /**
     * Opens the detail page with the given works and the push_left_in and push_right_out
     * animations.
     */
    static void openDetail(AnimationActivity activity, VideoWorks works) {
        Intent intent = new Intent(activity, VideoWorksDetailActivity.class);
        intent.putExtra("vodeo_works_detail", works);
        activity.startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Upload results and a failed save do nothing here, so the screen stays as it is after them.
     */
    @Override
    public void onUploadSuccess(String filePath, String url) {
    }

    @Override
    public void onSaveFailed() {
    }

    @Override
    public void onUploadFailed() {
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.videocreate_title);
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * One row per price level. A tap on a row changes selected and redraws every row.
     */
    private class PriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout's root must be a TextView, because onBindViewHolder casts itemView
            // to TextView.
            View item = LayoutInflater.from(activity).inflate(R.layout.vui_price_item, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            VideoPrice price = priceResult.videoPrices.get(position);
            TextView text = (TextView) holder.itemView;
            // A null discount_desc is passed as an empty string, so the text never contains
            // "null".
            text.setText(activity.getString(R.string.vui_price_level, price.level,
                    price.discount_desc != null ? price.discount_desc : ""));
            text.setSelected(position == selected);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redrawing every row moves the highlight: tapping row 2 while row 0 is
                    // selected unmarks 0 and marks 2.
                    selected = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes from priceResult, so it must be non-null when the list is laid
            // out.
            return priceResult.size();
        }
    }
}
