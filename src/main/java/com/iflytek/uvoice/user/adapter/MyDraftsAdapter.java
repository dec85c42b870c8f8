/*
 * The adapter keeps a list reference and an edit-mode flag; setData and setEditMode each replace
 * one of them and rebind every row. Each bind copies the draft's mSelectDelete flag into the row's
 * checkbox. The adapter never changes that flag itself. On onItemSelect the listener must flip
 * mSelectDelete and rebind the row for the tick to show.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.domain.bean.UserDrafts;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * Rows of the draft box: name and text of each draft. In edit mode a tap ticks the row
 * (onItemSelect), otherwise it opens the draft (onItemClick).
 */
public class MyDraftsAdapter extends RecyclerView.Adapter<MyDraftsAdapter.DraftHolder> {

    /**
     * Receives the draft and its current adapter position.
     */
    public interface ItemListener {
        void onItemSelect(UserDrafts userDrafts, int position);

        void onItemClick(UserDrafts userDrafts, int position);
    }

    private final Context context;
    private final ItemListener listener;
    /**
     * Held by reference, not copied: getData returns this same list, and changes made to it by the
     * caller appear only after a notify.
     */
    private ArrayList<UserDrafts> drafts;
    /**
     * Read when a row is clicked, not when it is bound, so a mode change applies to rows already
     * on screen.
     */
    private boolean editMode;

    public MyDraftsAdapter(Context context, ArrayList<UserDrafts> drafts, ItemListener listener) {
        this.context = context;
        this.drafts = drafts;
        this.listener = listener;
    }

    /**
     * A null list is allowed and shows no rows.
     */
    public void setData(ArrayList<UserDrafts> drafts) {
        this.drafts = drafts;
        notifyDataSetChanged();
    }

    public ArrayList<UserDrafts> getData() {
        return drafts;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return drafts != null ? drafts.size() : 0;
    }

    @Override
    public DraftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DraftHolder(LayoutInflater.from(context).inflate(R.layout.mine_draft_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final DraftHolder holder, int position) {
        // Captured by the click listener, so a tap reports the draft bound to this holder at the
        // time of the last bind.
        final UserDrafts draft = drafts.get(position);
        holder.name.setText(draft.work_name);
        holder.text.setText(draft.works_text);
        // The checked state is still set while the box is hidden, so switching to edit mode shows
        // the right ticks.
        holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(draft.mSelectDelete);
        // A new listener replaces the previous one on every bind, so a recycled holder never
        // reports an old draft.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // getAdapterPosition is the holder's position at click time. It can differ from
                // the bound position after items move, and it is -1 (NO_POSITION) once the item is
                // removed.
                int pos = holder.getAdapterPosition();
                if (editMode) {
                    listener.onItemSelect(draft, pos);
                } else {
                    listener.onItemClick(draft, pos);
                }
            }
        });
    }

    static class DraftHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView name;
        final TextView text;

        DraftHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.mine_draft_check);
            name = (TextView) itemView.findViewById(R.id.mine_draft_name);
            text = (TextView) itemView.findViewById(R.id.mine_draft_text);
        }
    }
}
