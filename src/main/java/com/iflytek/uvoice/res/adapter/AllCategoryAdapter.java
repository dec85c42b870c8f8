/*
 * Flattens a map of group name to categories into one row list, each heading followed by its
 * categories, and keeps a parallel list with each row's index inside its group. Row type is
 * decided by instanceof on the row object. Groups appear in the map's iteration order, so a
 * LinkedHashMap keeps them as inserted.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.Category;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All categories: each group's name (the map's key) as a heading, then its categories. A tap on
 * a category goes to OnCategoryClickListener with the category's index in its group.
 */
public class AllCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnCategoryClickListener {
        void onCategoryClick(Category category, int position);
    }

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CATEGORY = 1;

    private final Context context;
    private final OnCategoryClickListener listener;
    /** Rows: a String is a group heading, a Category a category. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Parallel to rows, with -1 for headings; for example, groups A:[x, y] and B:[z] give rows [A,
     * x, y, B, z] and indexes [-1, 0, 1, -1, 0].
     */
    private final List<Integer> indexes = new ArrayList<>();

    public AllCategoryAdapter(Context context, Map<String, List<Category>> categories, OnCategoryClickListener listener) {
        this.context = context;
        this.listener = listener;
        // No notify is needed in the constructor, since no observer is attached yet.
        fill(categories);
    }

    public void updateData(Map<String, List<Category>> categories) {
        fill(categories);
        // The whole row list is rebuilt, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    private void fill(Map<String, List<Category>> categories) {
        rows.clear();
        indexes.clear();
        // A null map leaves the adapter empty.
        if (categories == null) {
            return;
        }
        for (Map.Entry<String, List<Category>> group : categories.entrySet()) {
            rows.add(group.getKey());
            indexes.add(-1);
            // A group with a null list still gets its heading.
            if (group.getValue() != null) {
                for (int i = 0; i < group.getValue().size(); i++) {
                    rows.add(group.getValue().get(i));
                    indexes.add(i);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof Category ? TYPE_CATEGORY : TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts must contain R.id.name; the category layout also needs R.id.icon.
        int layout = viewType == TYPE_CATEGORY ? R.layout.home_category_list_item : R.layout.home_category_list_group;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (!(row instanceof Category)) {
            ((TextView) holder.itemView.findViewById(R.id.name)).setText((String) row);
            return;
        }
        final Category category = (Category) row;
        // Captured at bind time so the click reports the category's index within its group, not
        // its row position.
        final int index = indexes.get(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(category.getCategory_name());
        FrescoCacheUtil.loadImage((SimpleDraweeView) holder.itemView.findViewById(R.id.icon), category.img_url);
        // Set on every bind because holders are recycled between categories.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(category, index);
                }
            }
        });
    }
}
