/*
 * Holds a titled section that contains a nested two-column grid of scenes. The constructor
 * inflates the layout, shows a fixed title, attaches a GridLayoutManager with two spans, and
 * registers an item factory for Scene that is built with the click listener passed in. Each bind
 * creates a fresh adapter from the model's scene list and that factory map.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;
import com.uvoice.peiyinsoftware.R;

public class CreateSceneVirtualModelViewHolder extends CommonRecyclerViewHolder<CreateSceneVirtualModel> {
    private final RecyclerView recyclerView;
    /**
     * The map is keyed by the hash code of the item class, so the single entry registered in the
     * constructor covers Scene items.
     */
    private final SparseArray<HolderFactory2<Scene>> adapterFactories = new SparseArray<>();
    private Context context;

    public CreateSceneVirtualModelViewHolder(Context context, ViewGroup parent, View.OnClickListener onClickListener) {
        super(parent, R.layout.create_scene_virtual_layout);
        this.context = context;
        final View root = itemView.findViewById(R.id.create_scene_virtual_layout);
        final View top = root.findViewById(R.id.item_title);
        final TextView textView = (TextView)top.findViewById(android.support.v4.R.id.title);
        textView.setVisibility(View.VISIBLE);
        textView.setText("新建配音");

        recyclerView = (RecyclerView)root.findViewById(R.id.recyclerview);
        // Two spans give the left and right columns that the item holder uses when it trims
        // margins by odd or even position.
        recyclerView.setLayoutManager( new GridLayoutManager(context, 2));

        // create adapter holder factory
        adapterFactories.put(Scene.class.hashCode(), new CreateSceneVirtualItemFactory(context, onClickListener));
    }

    @Override
    protected void bind(CreateSceneVirtualModel CreateSceneVirtualModel) {
        // A null scene list leaves the previous adapter in place, so a recycled holder keeps
        // showing its earlier grid.
        if(CreateSceneVirtualModel.scenes != null){
            final CommonRecyclerViewAdapter recyclerViewAdapter = new CommonRecyclerViewAdapter<>(CreateSceneVirtualModel.scenes, adapterFactories);
            recyclerView.setAdapter(recyclerViewAdapter);
        }
    }
}
