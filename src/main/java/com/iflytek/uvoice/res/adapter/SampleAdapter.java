/*
 * Binds works to rows and passes taps on to the listener. The owner marks the playing row with
 * setPlayingPosition and setPlayingItem; bind asks PlayerService for a state only when the service
 * still holds that exact item, so the button shows progress, loading or the play icon. Those
 * setters do not notify, so a change shows only when the rows are bound again.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.uvoice.peiyinsoftware.R;

import java.util.List;

/**
 * Rows of sample works: picture, name, speaker, a play button showing the playing row's state,
 * and a "make the same" button. Taps go to OnWorksActionListener.
 */
public class SampleAdapter extends RecyclerView.Adapter<SampleAdapter.WorksHolder> {

    public interface OnWorksActionListener {
        void onPlayClick(Works works, int position);

        void onWorksClick(Works works, int position);

        void onMakeSameClick(Works works);

        void onTagClick(Works works, Tag tag, int position);
    }

    private final Context context;
    private List<Works> worksList;
    private OnWorksActionListener listener;
    /**
     * -1 marks no playing row.
     */
    private int playingPosition = -1;
    private PlayableItem playingItem;

    public SampleAdapter(Context context, List<Works> worksList) {
        this.context = context;
        this.worksList = worksList;
    }

    public void setOnWorksActionListener(OnWorksActionListener listener) {
        this.listener = listener;
    }

    public void setWorksList(List<Works> worksList) {
        // The list is kept by reference, not copied.
        this.worksList = worksList;
        notifyDataSetChanged();
    }

    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    public void setPlayingItem(PlayableItem item) {
        this.playingItem = item;
    }

    @Override
    public int getItemCount() {
        return worksList != null ? worksList.size() : 0;
    }

    @Override
    public WorksHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WorksHolder(LayoutInflater.from(context).inflate(R.layout.home_sample_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WorksHolder holder, int position) {
        holder.bind(worksList.get(position), position);
    }

    class WorksHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final SimpleDraweeView picture;
        private final TextView name;
        private final TextView speaker;
        private final PlayButton playButton;
        private Works works;
        /**
         * Recorded at bind time and handed back with play and works taps.
         */
        private int position;

        WorksHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.picture);
            name = itemView.findViewById(R.id.works_name);
            speaker = itemView.findViewById(R.id.user_name);
            playButton = itemView.findViewById(R.id.play_btn);
            // Start icon and pause background are set once per holder; bind later switches the
            // button between states.
            playButton.setPlayStatusIcon(R.drawable.list_play_start);
            playButton.setPauseBgImg(R.drawable.list_play_pause);
            playButton.setOnClickListener(this);
            itemView.findViewById(R.id.create_btn).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(Works works, int position) {
            this.works = works;
            this.position = position;
            FrescoCacheUtil.loadImage(picture, works.img_url);
            name.setText(works.works_name);
            speaker.setText(works.speaker_name);
            MusicPlayer.PlayState state = null;
            PlayerService player = PlayerServiceHelper.getPlayerService();
            // All four conditions must hold; for example, with playingPosition 3 but the service
            // now holding another item, row 3 shows the play icon.
            if (player != null && playingItem != null && position == playingPosition
                    && player.getCurrentItem() == playingItem) {
                state = player.getState();
            }
            if (state == MusicPlayer.PlayState.PLAYING) {
                // The state is non-null only when the player was found, so player is not null
                // here.
                playButton.showProgress(player.getDuration());
            } else if (state == MusicPlayer.PlayState.OPENING || state == MusicPlayer.PlayState.PREPARE) {
                playButton.showLoading();
            } else {
                // Resetting the icon keeps a recycled row from showing another row's progress or
                // loading.
                playButton.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }

        @Override
        public void onClick(View v) {
            // works is null until the first bind.
            if (listener == null || works == null) {
                return;
            }
            // The play button is matched by reference and create_btn by id; any other view, in
            // practice the row itself, counts as a works click.
            if (v == playButton) {
                listener.onPlayClick(works, position);
            } else if (v.getId() == R.id.create_btn) {
                listener.onMakeSameClick(works);
            } else {
                listener.onWorksClick(works, position);
            }
        }
    }
}
