/*
 * Creates a CreateSceneRealViewHolder on each call with the Context and click listener given at
 * construction, so every tag item in every holder reports to the same listener.
 */
package com.iflytek.uvoice.res.scene.real;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

/**
 * 真人配音场景模块的 ViewHolder 工厂
 */
public class RealSceneHolderFactory implements HolderFactory2<CreateSceneRealModel> {
    private final Context context;
    private final View.OnClickListener clickListener;

    public RealSceneHolderFactory(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public CommonRecyclerViewHolder<CreateSceneRealModel> createHolder(ViewGroup parent) {
        return new CreateSceneRealViewHolder(context, parent, clickListener);
    }
}
