/*
 * Adapts a list of items to a RecyclerView: each row's holder comes from the factory registered
 * for the item's view type, and binding passes the item and its position to the holder's
 * onBindPosition.
 */
package com.iflytek.uvoice.common;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter {
    private static boolean skipBinding;
    private ArrayList<T> items = new ArrayList<>();
    /**
     * Needs an entry under each item class's hash code; for a missing key SparseArray.get returns
     * null and createHolder throws.
     */
    private final SparseArray<HolderFactory2<T>> holderFactories;

    /**
     * Copies the given items; a null or empty collection leaves the list empty.
     */
    public CommonRecyclerViewAdapter(Collection<T> items, SparseArray<HolderFactory2<T>> holderFactories) {
        this.holderFactories = holderFactories;
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    public CommonRecyclerViewHolder<T> createHolder(ViewGroup parent, int viewType) {
        return holderFactories.get(viewType).create(parent);
    }

    public void bindHolder(CommonRecyclerViewHolder<T> holder, int position) {
        if(!skipBinding) {
            holder.onBindPosition(items.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CommonRecyclerViewHolder<T>) holder, position);
    }

    // View types are keyed by the hash code of the item's class
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getClass().hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list, so edits made through it reach the screen only after a notify call.
     */
    public List<T> getItems() {
        return items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
