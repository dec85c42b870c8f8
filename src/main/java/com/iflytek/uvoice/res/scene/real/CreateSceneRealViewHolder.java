/*
 * Turns each Tag of a CreateSceneRealModel into a text item showing its tag name, and rebuilds the
 * items on every bind. All items share one click listener, which can find the Tag stored on the
 * tapped view.
 */
package com.iflytek.uvoice.res.scene.real;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.uvoice.peiyinsoftware.R;

/**
 * 真人配音场景模块：每个分类标签一项，标签以该项自身的 id 为键存在项上，点击交给监听器
 */
public class CreateSceneRealViewHolder extends CommonRecyclerViewHolder<CreateSceneRealModel> {
    private final Context context;
    private final View.OnClickListener clickListener;
    private final LinearLayout tagsLayout;

    public CreateSceneRealViewHolder(Context context, ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.speakers_scene_real_layout);
        this.context = context;
        this.clickListener = clickListener;
        tagsLayout = (LinearLayout) itemView.findViewById(R.id.speakers_scene_tags);
    }

    @Override
    protected void bind(CreateSceneRealModel model) {
        tagsLayout.removeAllViews();
        // A null list leaves the module visible but empty, unlike the banner and draft modules,
        // which hide themselves.
        if (model.tags == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Tag tag : model.tags) {
            TextView view = (TextView) inflater.inflate(R.layout.speakers_scene_tag_item, tagsLayout, false);
            view.setText(tag.getTagName());
            // The key is the inflated item's own view id, so the listener has to read the tag back
            // with that same id, for example v.getTag(v.getId()).
            view.setTag(view.getId(), tag);
            view.setOnClickListener(clickListener);
            tagsLayout.addView(view);
        }
    }
}
