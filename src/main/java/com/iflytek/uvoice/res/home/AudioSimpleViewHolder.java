/*
 * Binds one sample work into a row of the audio sample list: cover picture, title, speaker avatar
 * and name, a play button, a row of labels and an optional VIP badge. onBindPosition stores the
 * work and its positions as view tags, so the shared click listeners can tell which row, page and
 * work was clicked. onBindModel refreshes the visible content, reusing one label adapter across
 * binds.
 */
package com.iflytek.uvoice.res.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.controlview.LinearLayoutForListView;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.common.MultiTypeAdapter;
import com.iflytek.uvoice.common.TypeBinding;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.RoundedBackgroundHelper;
import com.iflytek.uvoice.utils.CollectionUtils;
import com.iflytek.uvoice.utils.VipUtil;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

class AudioSimpleViewHolder extends ItemHolder<Works> {

    private final SimpleDraweeView pictureView;
    private final TextView titleView;

    private final SimpleDraweeView avatarView;
    private final TextView userNameView;
    private final PlayButton playButton;
    /**
     * Index of the pager page this row belongs to. It is fixed at construction and written onto
     * the play button on every bind.
     */
    private final int position;

    private final LinearLayoutForListView labelList;
    private final RoundedBackgroundHelper labelHelper;

    private final TextView vipText;

    /**
     * Single binding that maps Label items to HomeLabelHolderFactory rows, used by the label
     * adapter created on the first bind.
     */
    private final ArrayList<TypeBinding<Label>> labelItems
            = new ArrayList<TypeBinding<Label>>();

    AudioSimpleViewHolder(ViewGroup parent, View.OnClickListener clickListener, View.OnClickListener clickThreeListener, int position) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_audio_simple_item, parent, false));
        this.position = position;

        pictureView = itemView.findViewById(R.id.picture);
        titleView = itemView.findViewById(android.support.v4.R.id.title);
        avatarView = itemView.findViewById(R.id.user_avatar);
        userNameView = itemView.findViewById(R.id.user_name);
        playButton = itemView.findViewById(R.id.play_btn);
        playButton.setPlayStatusIcon(R.drawable.list_play_start);
        playButton.setPauseBgImg(R.drawable.list_play_pause);
        playButton.setContentSizeDp(30);

        // The play button and the rest of the row report to different listeners.
        playButton.setOnClickListener(clickListener);
        itemView.setOnClickListener(clickThreeListener);

        labelList = itemView.findViewById(R.id.label_list);
        vipText = itemView.findViewById(R.id.user_vip);

        labelItems.add(new TypeBinding<Label>(Label.class, new HomeLabelHolderFactory(R.layout.fragment_home_audio_simple_item_lable)));
        labelHelper = new RoundedBackgroundHelper(itemView.getContext());
    }

    @Override
    protected void onBindPosition(Works works, int position) {
        // Tags are written before the base class binds, so they are in place for any later click.
        // The play button carries the work, the pager page and the row index; for example, the row
        // at position 2 on page 1 carries 1 and 2.
        itemView.setTag(itemView.getId(), works);
        itemView.setTag(R.id.adapter_item_position, position);
        playButton.setTag(playButton.getId(), works);
        playButton.setTag(R.id.adapter_pager_position, this.position);
        playButton.setTag(R.id.adapter_item_position, position);
        super.onBindPosition(works, position);
    }

    @Override
    public void onBindModel(Works works) {
        @SuppressWarnings("unchecked")
        MultiTypeAdapter<Label> adapter = (MultiTypeAdapter<Label>) labelList.getAdapter();
        // The label adapter is created once per row view. Later binds clear and refill its list
        // instead of replacing it, so a recycled row drops the previous work's labels.
        if (adapter == null) {
            adapter = new MultiTypeAdapter<>(null, labelItems);
            labelList.setAdapter(adapter);
        } else {
            adapter.getItems().clear();
        }
        // With no labels the list stays cleared, and the notify below empties the label row.
        if (!CollectionUtils.a(works.labels)) {
            adapter.getItems().addAll(works.labels);
        }
        adapter.notifyDataSetChanged();

        // The badge is hidden in the else branch because a recycled row may still show it from an
        // earlier work. 0xFF59C943 is an ARGB color with full alpha.
        if (VipUtil.a(works)) {
            labelHelper.setBackgroundAndText(vipText, "VIP免费",
                    0xFF59C943);
            vipText.setVisibility(View.VISIBLE);
        } else {
            vipText.setVisibility(View.GONE);
        }

        FrescoCacheUtil.a((DraweeView) pictureView,
                works.img_url);
        titleView.setText(works.works_name);
        FrescoCacheUtil.a((DraweeView) avatarView,
                works.speaker_img_url);
        userNameView.setText(works.speaker_name);
    }
}
