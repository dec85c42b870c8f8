/*
 * A ViewHolder that can inflate its own layout. Its three public binding entry points all funnel
 * into one protected chain that ends in an empty bind(item), so a subclass hooks in at whichever
 * step it needs.
 */
package com.iflytek.uvoice.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 从布局创建的 RecyclerView 条目。绑定数据时 bindData / bind(item, position) / onBindPosition
 * 依次经 bindAt、bindWithPosition 到 bind(item)，子类覆写其中需要位置或只要数据的那一个。
 */
public class CommonRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    public CommonRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public CommonRecyclerViewHolder(ViewGroup parent, int layoutRes) {
        // Passing parent lets the layout take its layout params from the RecyclerView, and
        // attachToRoot false leaves attaching to the RecyclerView.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public void bindData(T item, int position) {
        onBindPosition(item, position);
    }

    public void bind(T item, int position) {
        onBindPosition(item, position);
    }

    public void onBindPosition(T item, int position) {
        bindAt(item, position);
    }

    protected void bindAt(T item, int position) {
        // A subclass that overrides this or bindWithPosition without calling super cuts the chain,
        // so bind(item) is then not reached.
        bindWithPosition(item, position);
    }

    protected void bindWithPosition(T item, int position) {
        bind(item);
    }

    /**
     * Empty by default, so binding does nothing until a subclass overrides a step.
     */
    protected void bind(T item) {
    }
}
