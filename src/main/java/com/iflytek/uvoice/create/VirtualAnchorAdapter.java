/*
 * Binds a list of Speaker objects to anchor cards in a RecyclerView and forwards taps on each card
 * to an AnchorActionListener. onBindViewHolder fills the name, style, avatar, one label and the
 * make button from the speaker, then bindPlayButton draws the play control. Only the row whose
 * position equals selectedPosition asks the player service for its state, so that row alone can
 * show loading or progress. Selection and playback belong to the hosting code: setSelectedPosition
 * only stores the index, and the rows show the change only after they are rebound.
 */
package com.iflytek.uvoice.create;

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
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.RoundedBackgroundHelper;
import com.iflytek.uvoice.utils.VipUtil;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * Adapter for the virtual anchor selection list.
 *
 * Public API:
 *   VirtualAnchorAdapter(ArrayList<Speaker>, AnchorActionListener, RoundedBackgroundHelper) — constructor
 *   setSpeakers(ArrayList<Speaker>): void
 *   setSelectedPosition(int): void
 */
public class VirtualAnchorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Renderer supplied by the owner; it draws the header label's background and text for every
     * bound row.
     */
    private final RoundedBackgroundHelper labelRenderer;
    /**
     * Backing list; getItemCount reads its size directly, so it must be non-null before the list
     * is laid out.
     */
    private ArrayList<Speaker> speakers;
    private AnchorActionListener listener;

    /**
     * Currently selected position, -1 indicates none selected.
     */
    private int selectedPosition = -1;

    /**
     * Set selected position
     */
    public void setSelectedPosition(int position) {
        // Only stores the index and sends no notify call, so the caller must rebind rows (for
        // example with notifyDataSetChanged) before the play buttons reflect it.
        selectedPosition = position;
    }

    public VirtualAnchorAdapter(ArrayList<Speaker> speakers, AnchorActionListener listener, RoundedBackgroundHelper labelRenderer) {
        this.labelRenderer = labelRenderer;
        this.speakers = speakers;
        this.listener = listener;
    }

    public void setSpeakers(ArrayList<Speaker> speakers) {
        // A null list is ignored, and passing the current instance again does not refresh, so
        // in-place edits to that list need a separate notify from the caller.
        if (speakers != null && speakers != this.speakers) {
            this.speakers = speakers;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        return new AnchorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.virtual_anchor_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so the instanceof check only guards the
        // cast.
        if (holder instanceof AnchorHolder) {
            final Speaker speaker = speakers.get(position);
            AnchorHolder cardHolder = (AnchorHolder) holder;
            cardHolder.nameView.setText(speaker.speaker_name);
            // Rows are recycled, so each branch sets visibility both ways; otherwise a style view
            // hidden for an earlier speaker would stay hidden.
            if (StringUtils.isNotEmpty(speaker.speaker_style)) {
                cardHolder.styleView.setText(speaker.speaker_style);
                cardHolder.styleView.setVisibility(View.VISIBLE);
            } else {
                cardHolder.styleView.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(speaker.img_url)) {
                FrescoCacheUtil.loadImage((DraweeView) cardHolder.avatarView, speaker.img_url);
            } else {
                // Clearing the URI stops a recycled row from keeping the previous speaker's
                // avatar.
                cardHolder.avatarView.setImageURI((String) null);
            }
            // Label priority: a VIP speaker of type 1 gets the fixed label drawn by labelRenderer;
            // otherwise only the first entry of labels is shown, through the static bindLabel of
            // the other VirtualAnchorAdapter class; with neither, the label is hidden.
            if (VipUtil.isVipSpeaker(speaker) && speaker.speaker_type == 1) {
                cardHolder.labelView.setVisibility(View.VISIBLE);
                labelRenderer.setBackgroundAndText(cardHolder.labelView, "", 0xFF59C943);
            } else if (speaker.labels != null && speaker.labels.size() > 0) {
                cardHolder.labelView.setVisibility(View.VISIBLE);
                com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter.bindLabel(labelRenderer, speaker.labels.get(0), cardHolder.labelView);
            } else {
                cardHolder.labelView.setVisibility(View.GONE);
            }
            // position is captured by the click listeners below, so each callback reports the
            // index as of this bind, even if rows later move without being rebound.
            bindPlayButton(cardHolder.playButton, position);
            cardHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps on the card are ignored.
                    if (listener != null) {
                        listener.onPlayClick(speaker, position);
                    }
                }
            });
            // 设置 Item 点击监听器
            cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(speaker, position);
                    }
                }
            });
            // 设置头像点击监听器
            cardHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAvatarClick(speaker, position);
                    }
                }
            });
            // 设置制作按钮点击监听器（仅 speaker_type 为 1 时显示）
            if (speaker.speaker_type == 1) {
                // The make listener is attached only for type 1; a recycled row may keep an older
                // listener, but the view is GONE, so it cannot receive taps.
                cardHolder.makeView.setVisibility(View.VISIBLE);
                cardHolder.makeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMakeClick(speaker, position);
                        }
                    }
                });
            } else {
                cardHolder.makeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bind card play button state according to the selected position and the player state
     *
     * @param playButton         play button view
     * @param position           current item position
     */
    private void bindPlayButton(PlayButton playButton, int position) {
        // Returns without drawing when the holder has no play view.
        if (playButton == null) {
            return;
        }
        // Set default pause button image to use 'pause' style
        playButton.setPauseBgImg(R.drawable.list_play_pause);
        // Check if current item is the selected one
        boolean isPlaying = position == selectedPosition;
        boolean isLoading = false;
        boolean isTTS = false;
        // Example with selectedPosition 3: row 3 shows the spinner in OPENING or PREPARE, shows
        // progress against the service's duration in PLAYING, and falls through to the play icon
        // in any other state, such as paused. Every other row always shows the play icon.
        if (isPlaying) {
            PlayerService playerService = PlayerServiceHelper.getPlayerService();
            MusicPlayer.PlayState state = playerService.getState();
            if (state == MusicPlayer.PlayState.OPENING || state == MusicPlayer.PlayState.PREPARE) {
                isLoading = true;
            } else if (state == MusicPlayer.PlayState.PLAYING) {
                isTTS = true;
                isPlaying = true;
            } else {
                isLoading = false;
                isPlaying = true;
            }
        }
        if (isTTS) {
            playButton.showProgress(PlayerServiceHelper.getPlayerService().getDuration());
        } else if (isLoading) {
            playButton.showLoading();
        } else {
            // Non-playing state: show play image
            playButton.setPlayStatusIcon(R.drawable.list_play_start);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the list size; there is no header or footer view type.
        return speakers.size();
    }

    /**
     * Anchor card ViewHolder
     * Binds all view references for a single anchor item
     */
    public class AnchorHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatarView;
        private PlayButton playButton;
        private TextView nameView;
        private final View makeView;
        private TextView labelView;
        private TextView styleView;

        public AnchorHolder(View view) {
            super(view);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.anchor);
            playButton = (PlayButton) view.findViewById(R.id.play);
            // Sets the play control's content size to 40 dp, converted to pixels for the device's
            // density.
            playButton.setContentSize(DensityUtils.dipToPx(40.0F, view.getContext()));
            nameView = (TextView) view.findViewById(R.id.name);
            labelView = (TextView) view.findViewById(R.id.header_label);
            styleView = (TextView) view.findViewById(R.id.style);
            // Initialize make button reference
            makeView = view.findViewById(R.id.iv_make);
        }
    }

    /**
     * Callbacks for the four tappable areas of a card; each receives the bound Speaker and the
     * adapter position captured at bind time.
     */
    public static interface AnchorActionListener {
        /** Called when play button is clicked */
        public void onPlayClick(Speaker speaker, int position);

        /** Called when item is clicked */
        public void onItemClick(Speaker speaker, int position);

        /** Called when avatar is clicked */
        public void onAvatarClick(Speaker speaker, int position);

        /** Called when make button is clicked */
        public void onMakeClick(Speaker speaker, int position);
    }
}
