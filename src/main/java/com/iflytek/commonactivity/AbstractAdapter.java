/*
 * Base RecyclerView adapter that keeps the item list, the presenter, the context and a
 * LayoutInflater built from that context, and binds each position by passing its item to the typed
 * view holder's bindData; subclasses create the holders.
 */
package com.iflytek.commonactivity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.iflytek.common.util.ListUtils;
import com.iflytek.commonactivity.mvp.BasePresenter;

import java.util.List;

public abstract class AbstractAdapter<T, P extends BasePresenter, VH extends AbstractViewHolder<T, P>> extends RecyclerView.Adapter {

    protected Context context;
    protected List<T> items;
    protected P presenter;
    protected LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unchecked cast: a subclass's onCreateViewHolder must return VH instances, or binding
        // fails with ClassCastException.
        bindItem((VH)holder, position);
    }

    public AbstractAdapter(Context context, List<T> items, P presenter) {
        this.context = context;
        this.items = items;
        this.presenter = presenter;
        inflater = LayoutInflater.from(context);
    }

    public void bindItem(VH viewHolder, int position) {
        viewHolder.bindData(position, ListUtils.getItem(items, position));
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }
}
