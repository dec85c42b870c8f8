/*
 * Supplies tags to a grid as text cells and marks the one at selectedIndex selected. The index is
 * fixed at construction, so a different selection needs a new adapter. A null list gives an empty
 * grid.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.domain.bean.Tag;
import com.uvoice.peiyinsoftware.R;

import java.util.List;

/**
 * The tags of TagPopup's grid; the tag at selectedIndex is shown selected.
 */
public class TagGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Tag> tags;
    private final int selectedIndex;

    public TagGridAdapter(Context context, List<Tag> tags, int selectedIndex) {
        this.context = context;
        this.tags = tags;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return tags != null ? tags.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of home_tag_grid_item to be a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.home_tag_grid_item, parent, false));
        view.setText(tags.get(position).getTagName());
        // Set on every bind, so a recycled cell drops its old selection; an index outside the list
        // selects nothing.
        view.setSelected(position == selectedIndex);
        return view;
    }
}
