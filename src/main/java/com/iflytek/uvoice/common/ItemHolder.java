/*
 * Wraps a row view and tags the view with the holder so an adapter can recover it on recycling;
 * binding runs down onBind, onBindPosition and onBindModel, and a subclass overrides the level
 * whose arguments it needs.
 */
package com.iflytek.uvoice.common;

import android.view.View;
import android.view.ViewGroup;

public abstract class ItemHolder<T> {
    public final View itemView;

    protected ItemHolder(View itemView) {
        this.itemView = itemView;
        itemView.setTag(this);
    }

    final void bind(T item, int position, ViewGroup parent) {
        onBind(item, position, parent);
    }

    protected void onBind(T item, int position, ViewGroup parent) {
        onBindPosition(item, position);
    }

    protected void onBindPosition(T item, int position) {
        onBindModel(item);
    }

    protected void onBindModel(T item) {
    }
}
