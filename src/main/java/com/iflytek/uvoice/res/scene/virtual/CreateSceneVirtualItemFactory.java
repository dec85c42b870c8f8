/*
 * Produces a CreateSceneVirtualItemViewHolder for each Scene cell of the virtual scene grid. Each
 * holder gets the Context and the single click listener supplied at construction, so every cell
 * tap goes to one shared handler.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

/**
 * 虚拟场景网格中每个场景的 ViewHolder 工厂
 */
public class CreateSceneVirtualItemFactory implements HolderFactory2<Scene> {
    private final Context context;
    private final View.OnClickListener clickListener;

    public CreateSceneVirtualItemFactory(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public CommonRecyclerViewHolder<Scene> createViewHolder(ViewGroup parent) {
        return new CreateSceneVirtualItemViewHolder(context, parent, clickListener);
    }
}
