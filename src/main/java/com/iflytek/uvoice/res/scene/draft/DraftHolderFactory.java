/*
 * Creates a CreateSceneDraftModelViewHolder on each call and passes along the Context and
 * DraftClickListener given at construction. The holder inflates its draft rows with that Context.
 */
package com.iflytek.uvoice.res.scene.draft;

import android.content.Context;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

/**
 * 草稿箱模块的 ViewHolder 工厂
 */
public class DraftHolderFactory implements HolderFactory2<CreateSceneDraftModel> {
    private final Context context;
    private final CreateSceneDraftModelViewHolder.DraftClickListener listener;

    public DraftHolderFactory(Context context, CreateSceneDraftModelViewHolder.DraftClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public CommonRecyclerViewHolder<CreateSceneDraftModel> createViewHolder(ViewGroup parent) {
        return new CreateSceneDraftModelViewHolder(context, parent, listener);
    }
}
