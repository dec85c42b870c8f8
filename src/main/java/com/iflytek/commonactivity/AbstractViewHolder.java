/*
 * Base RecyclerView view holder that keeps the presenter handed in by its adapter and receives
 * each position with its item through bindData when the adapter binds it.
 */
package com.iflytek.commonactivity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iflytek.commonactivity.mvp.BasePresenter;

public abstract class AbstractViewHolder<T, P extends BasePresenter> extends RecyclerView.ViewHolder {

    protected P presenter;

    public AbstractViewHolder(View itemView, P presenter) {
        super(itemView);
        this.presenter = presenter;
    }

    public abstract void bindData(int position, T data);
}
