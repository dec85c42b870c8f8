/*
 * The adapter holds the list, an optional listener, the edit-mode flag and two pieces of play
 * state, and every setter rebinds all rows. A row's play label reads "playing" only when a playing
 * item is set and the row's bind position equals playingIndex; both conditions are needed. Row
 * taps go to onItemSelect or onItemClick depending on the current mode. The play button is ignored
 * in edit mode.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.musicplayer.PlayableItem;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * Rows of my favourites: work name and speaker, with a play button. The row at the playing index
 * shows "Playing" while an item plays. In edit mode a tap ticks the row instead of opening it.
 */
public class MyStoreAdapter extends RecyclerView.Adapter<MyStoreAdapter.StoreHolder> {

    public interface ItemListener {
        void onItemClick(UserFavorites userFavorite, int index);

        void onItemPlay(UserFavorites userFavorite, int index);

        void onTagClick(UserFavorites userFavorite, String tag, int index);

        void onItemSelect(UserFavorites userFavorite, int index);
    }

    private final Context context;
    private ArrayList<UserFavorites> favorites;
    private ItemListener listener;
    private boolean editMode;
    /**
     * Bind position of the playing row; -1 matches no row.
     */
    private int playingIndex = -1;
    /**
     * Only compared against null here; it decides whether the playing index counts at all.
     */
    private PlayableItem playingItem;

    public MyStoreAdapter(Context context, ArrayList<UserFavorites> favorites) {
        this.context = context;
        this.favorites = favorites;
    }

    /**
     * Until a listener is set, row and play taps do nothing.
     */
    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<UserFavorites> favorites) {
        this.favorites = favorites;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * For example, setPlayingIndex(2) while playingItem is null marks no row, until setPlayingItem
     * gets a non-null item.
     */
    public void setPlayingIndex(int index) {
        playingIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Setting both the index and the item costs two full rebinds.
     */
    public void setPlayingItem(PlayableItem item) {
        playingItem = item;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return favorites != null ? favorites.size() : 0;
    }

    @Override
    public StoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoreHolder(LayoutInflater.from(context).inflate(R.layout.mine_store_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final StoreHolder holder, int position) {
        final UserFavorites favorite = favorites.get(position);
        // Both texts are cleared when the work is missing, so a recycled row does not keep the
        // previous favourite's name and speaker.
        if (favorite.works != null) {
            holder.name.setText(favorite.works.works_name);
            holder.speaker.setText(favorite.works.speaker_name);
        } else {
            holder.name.setText(null);
            holder.speaker.setText(null);
        }
        holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The tick state is applied even while the box is hidden, so entering edit mode shows the
        // current selection.
        holder.check.setChecked(favorite.mSelectDelete);
        // This uses the bind position. That is safe only because each play-state setter rebinds
        // every row.
        boolean playing = playingItem != null && position == playingIndex;
        holder.play.setText(playing ? R.string.mine_store_playing : R.string.mine_store_play);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The mode is read at click time.
                if (editMode) {
                    listener.onItemSelect(favorite, holder.getAdapterPosition());
                } else {
                    listener.onItemClick(favorite, holder.getAdapterPosition());
                }
            }
        });
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the play button does nothing, so a tap meant for selection never
                // starts playback.
                if (listener != null && !editMode) {
                    listener.onItemPlay(favorite, holder.getAdapterPosition());
                }
            }
        });
    }

    static class StoreHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView name;
        final TextView speaker;
        final TextView play;

        StoreHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.mine_store_check);
            name = (TextView) itemView.findViewById(R.id.mine_store_name);
            speaker = (TextView) itemView.findViewById(R.id.mine_store_speaker);
            play = (TextView) itemView.findViewById(R.id.mine_store_play);
        }
    }
}
