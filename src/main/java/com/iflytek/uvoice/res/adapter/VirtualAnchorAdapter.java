/*
 * Binds a list of Speaker beans to RecyclerView rows showing an avatar, a name, the first label, a
 * style or price line and a play button, and passes row and play taps to an
 * OnSpeakerActionListener. The flag given at construction picks which description field each row
 * shows. Play state is kept outside the adapter: the host calls setPlayingPosition, and only that
 * row asks the shared PlayerService for its state when it is bound.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.RoundedBackgroundHelper;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * 主播列表（虚拟主播 / 真人主播）：头像、名字、标签、风格或价格、试听按钮
 */
public class VirtualAnchorAdapter extends RecyclerView.Adapter<VirtualAnchorAdapter.AnchorHolder> {

    /**
     * Each callback gets the Speaker and the adapter position that its row had when it was last
     * bound.
     */
    public interface OnSpeakerActionListener {
        void onSpeakerPlayClick(Speaker speaker, int position);

        void onSpeakerItemClick(Speaker speaker, int position);
    }

    private final Context context;
    private final ArrayList<Speaker> speakers;
    private final OnSpeakerActionListener listener;
    private final boolean virtualAnchor;
    private final RoundedBackgroundHelper labelHelper;
    /**
     * This is the row whose play button mirrors the player. The starting value of -1 matches no
     * row, so every button shows the start icon.
     */
    private int playingPosition = -1;

    public VirtualAnchorAdapter(Context context, ArrayList<Speaker> speakers, OnSpeakerActionListener listener, boolean virtualAnchor) {
        this.context = context;
        // A null list is replaced by an empty one, so getItemCount and onBindViewHolder need no
        // null checks. A non-null list is kept by reference, so the caller's later edits appear
        // after a notify call.
        this.speakers = speakers != null ? speakers : new ArrayList<Speaker>();
        this.listener = listener;
        this.virtualAnchor = virtualAnchor;
        this.labelHelper = new RoundedBackgroundHelper(context);
    }

    /**
     * 标签：文字和底色取自 label
     */
    public static void bindLabel(RoundedBackgroundHelper helper, Label label, TextView labelView) {
        if (label == null || labelView == null) {
            return;
        }
        // A null or empty rgb falls back to the helper's default color, so the label always gets a
        // background.
        String color = StringUtils.isNotEmpty(label.rgb) ? label.rgb : helper.getDefaultColor();
        helper.setBackgroundAndText(labelView, label.text, color);
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
        // Refreshes every row, not just the old and new positions, so the previously playing row
        // also drops back to the start icon.
        notifyDataSetChanged();
    }

    @Override
    public AnchorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnchorHolder(LayoutInflater.from(context).inflate(R.layout.speakers_anchor_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AnchorHolder holder, final int position) {
        final Speaker speaker = speakers.get(position);
        holder.nameView.setText(speaker.speaker_name);
        if (StringUtils.isNotEmpty(speaker.img_url)) {
            FrescoCacheUtil.loadImage((DraweeView) holder.avatarView, speaker.img_url);
        } else {
            holder.avatarView.setImageResource(R.drawable.auther_img);
        }
        // 虚拟主播显示风格，真人主播显示价格说明
        holder.descView.setText(virtualAnchor ? speaker.speaker_style : speaker.price_desc);
        // Only the first label is shown. A null list, an empty list or a null first entry hides
        // the view, so a recycled row keeps no old label.
        if (speaker.labels != null && speaker.labels.size() > 0 && speaker.labels.get(0) != null) {
            holder.labelView.setVisibility(View.VISIBLE);
            bindLabel(labelHelper, speaker.labels.get(0), holder.labelView);
        } else {
            holder.labelView.setVisibility(View.GONE);
        }
        bindPlayButton(holder.playButton, position);
        // Listeners are set again on every bind, and each one captures the speaker and position
        // from this bind.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSpeakerPlayClick(speaker, position);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSpeakerItemClick(speaker, position);
                }
            }
        });
    }

    private void bindPlayButton(PlayButton playButton, int position) {
        playButton.setPauseBgImg(R.drawable.list_play_pause);
        // Only the playing row queries the service. For any other row, or when no service is
        // returned, the state stays null and the button falls through to the start icon.
        PlayerService playerService = position == playingPosition ? PlayerServiceHelper.getPlayerService() : null;
        MusicPlayer.PlayState state = playerService != null ? playerService.getState() : null;
        // OPENING and PREPARE both show loading, and PLAYING shows progress against the service's
        // duration. Every other state, including null, shows the start icon.
        if (state == MusicPlayer.PlayState.OPENING || state == MusicPlayer.PlayState.PREPARE) {
            playButton.showLoading();
        } else if (state == MusicPlayer.PlayState.PLAYING) {
            playButton.showProgress(playerService.getDuration());
        } else {
            playButton.setPlayStatusIcon(R.drawable.list_play_start);
        }
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    public static class AnchorHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatarView;
        final TextView nameView;
        final TextView labelView;
        final TextView descView;
        final PlayButton playButton;

        AnchorHolder(View view) {
            super(view);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.speakers_item_avatar);
            nameView = (TextView) view.findViewById(R.id.speakers_item_name);
            labelView = (TextView) view.findViewById(R.id.speakers_item_label);
            descView = (TextView) view.findViewById(R.id.speakers_item_desc);
            playButton = (PlayButton) view.findViewById(R.id.speakers_item_play);
            // 40 dp is converted to pixels for the screen density. It is set once per holder
            // because it does not depend on the bound data.
            playButton.setContentSize(DensityUtils.dipToPx(40.0F, view.getContext()));
        }
    }
}
