/*
 * Renders a CreateSceneDraftModel as a vertical list of rows, each showing a draft's work name and
 * speaker name, and rebuilds the rows on every bind. Tapping a row passes that UserDrafts to the
 * DraftClickListener. With no drafts, the whole module is hidden.
 */
package com.iflytek.uvoice.res.scene.draft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.uvoice.peiyinsoftware.R;

/**
 * 草稿箱模块：标题和每个草稿一行（名称、主播），没有草稿时隐藏
 */
public class CreateSceneDraftModelViewHolder extends CommonRecyclerViewHolder<CreateSceneDraftModel> {

    /**
     * Receives the same UserDrafts object from the model list that the tapped row was built from.
     */
    public interface DraftClickListener {
        void onDraftClick(UserDrafts userDrafts);
    }

    private final Context context;
    private final DraftClickListener listener;
    private final LinearLayout draftsLayout;

    public CreateSceneDraftModelViewHolder(Context context, ViewGroup parent, DraftClickListener listener) {
        super(parent, R.layout.speakers_scene_draft_layout);
        this.context = context;
        this.listener = listener;
        draftsLayout = (LinearLayout) itemView.findViewById(R.id.speakers_scene_drafts);
    }

    @Override
    protected void bind(CreateSceneDraftModel model) {
        // Removes the previous bind's rows first, so rebinding never duplicates entries.
        draftsLayout.removeAllViews();
        if (model.userDraftsList == null || model.userDraftsList.isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        // draft is a new final variable on each pass, so each row's listener keeps its own draft
        // rather than the last one in the loop.
        for (final UserDrafts draft : model.userDraftsList) {
            View row = inflater.inflate(R.layout.speakers_scene_draft_item, draftsLayout, false);
            ((TextView) row.findViewById(R.id.speakers_draft_name)).setText(draft.work_name);
            ((TextView) row.findViewById(R.id.speakers_draft_speaker)).setText(draft.speaker_name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, rows stay tappable but do nothing.
                    if (listener != null) {
                        listener.onDraftClick(draft);
                    }
                }
            });
            draftsLayout.addView(row);
        }
    }
}
