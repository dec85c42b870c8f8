/*
 * Adapts a list of mixed items to a BaseAdapter list: each item takes the binding whose model
 * class equals its own, that binding's factory builds the row holder, and the holder kept in the
 * row's tag is reused when the row is recycled.
 */
package com.iflytek.uvoice.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultiTypeAdapter<T> extends BaseAdapter {
    private final ArrayList<T> items = new ArrayList<>();
    private final ArrayList<TypeBinding<T>> bindings = new ArrayList<>();

    public MultiTypeAdapter(Collection<T> items, List<TypeBinding<T>> bindings) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        if (bindings != null && bindings.size() > 0) {
            this.bindings.addAll(bindings);
        }
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return bindings.size();
    }

    // The view type is the index of the binding whose model class matches the item
    @Override
    public int getItemViewType(int position) {
        // Matching needs the exact class, so a subclass instance finds no binding; BaseAdapter's
        // default type of 0 then selects the first binding.
        int count = bindings.size();
        T item = getItem(position);
        for (int i = 0; i < count; ++i) {
            if (bindings.get(i).modelClass == item.getClass()) {
                return i;
            }
        }
        return super.getItemViewType(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final T item = getItem(position);

        final ItemHolder vh;
        final int viewType = getItemViewType(position);
        // A recycled row carries its ItemHolder in the tag, set by the holder's constructor, so
        // only new rows get a holder from the factory.
        if (convertView == null) {
            vh = bindings.get(viewType).factory.create(parent);
        } else {
            vh = (ItemHolder) convertView.getTag();
        }

        vh.bind(item, position, parent);
        return vh.itemView;
    }

    public List<T> getItems() {
        return items;
    }
}
