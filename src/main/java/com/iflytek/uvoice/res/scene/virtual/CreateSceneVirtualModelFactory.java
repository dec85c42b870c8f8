/*
 * Builds the outer section holder for the virtual-scene "create dubbing" block. Every holder it
 * makes gets the context and the single click listener given to this factory; createHolder only
 * forwards to createViewHolder.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

/**
 *虚拟场景新建配音模块的ViewHolder工厂
 */
public class CreateSceneVirtualModelFactory implements HolderFactory2{
    private Context context;
    private final View.OnClickListener clickListener;

    @Override
    public Object createHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    public CreateSceneVirtualModelFactory(Context context, View.OnClickListener onClickListener){
        this.context = context;
        this.clickListener = onClickListener;
    }

    public CommonRecyclerViewHolder<CreateSceneVirtualModel> createViewHolder(ViewGroup parent) {
        return new CreateSceneVirtualModelViewHolder(context, parent, clickListener);
    }
}
