/*
 * Feeds a list of MenuItem objects into a RecyclerView, one row per item. Each row is a
 * MoreMenuViewHolder inflated from that holder's layoutRes and given the same click listener.
 * Binding fetches the item at the row's position through ListUtils.get, and the row count comes
 * from ListUtils.size. There is only one row type, so the viewType value is passed along but never
 * used.
 */
package com.iflytek.controlview.popupwindow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.iflytek.common.util.ListUtils;

import java.util.List;

public class MoreMenuAdapter extends RecyclerView.Adapter<MoreMenuViewHolder> {
    private MoreMenuPopupWindow.OnMenuItemClickListener listener;

    private List<MenuItem> items;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference, so later changes to it show up only after the RecyclerView is
     * told to refresh.
     */
    public MoreMenuAdapter(Context context, List<MenuItem> items, MoreMenuPopupWindow.OnMenuItemClickListener listener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }


    @Override

    public MoreMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MoreMenuViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        // Inflating with a null parent makes Android ignore the layout_* attributes on the row's
        // root view, so its size comes from the layout manager's defaults.
        MoreMenuViewHolder accountViewHolder = new MoreMenuViewHolder(inflater.inflate(MoreMenuViewHolder.layoutRes, null, false), listener);
        return accountViewHolder;
    }

    @Override
    public void onBindViewHolder(MoreMenuViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public void bindItemViewHolder(MoreMenuViewHolder holder, int position) {
        // The position comes from the RecyclerView and lies within 0..getItemCount()-1.
        holder.bind(ListUtils.get(items, position));
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }
}
