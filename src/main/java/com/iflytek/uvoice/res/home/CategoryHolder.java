/*
 * Shows the home list's topic section: a title and a horizontal RecyclerView of category cards,
 * each a Banner bound by CategoryItemHolder. The holder keeps one factory binding keyed by the
 * hash of Banner's class and builds a fresh adapter from the model on each bind.
 * SpacingItemDecoration puts a fixed gap between cards.
 */
package com.iflytek.uvoice.res.home;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.domain.bean.Banner;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;
import com.iflytek.uvoice.utils.CollectionUtils;
import com.uvoice.peiyinsoftware.R;

class CategoryHolder extends CommonRecyclerViewHolder<HomeFragmentCategoryModel> {

    /**
     * Maps a view type key to the factory that creates holders for it. The only entry is
     * registered in the constructor.
     */
    private final SparseArray<HolderFactory2<Banner>> typeBindings = new SparseArray<>();

    private final RecyclerView recyclerView;

    private View titleView;

    CategoryHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.fragment_home_category);

        View layout = itemView.findViewById(R.id.category_layout);

        titleView = layout.findViewById(R.id.item_title);
        TextView titleTv = titleView.findViewById(android.support.v4.R.id.title);
        titleTv.setText("精彩专题");

        recyclerView = layout.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.setHasFixedSize(false);

        typeBindings.put(Banner.class.hashCode(), new CategoryItemHolderFactory(clickListener));

    }

    @Override
    public void bind(HomeFragmentCategoryModel data) {
        // An empty or missing category list keeps the adapter set by an earlier bind, so old cards
        // stay visible.
        if (!CollectionUtils.a(data.categories)) {
            CommonRecyclerViewAdapter<Banner> adapter = new CommonRecyclerViewAdapter<Banner>(data.categories, typeBindings);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Exposes the section title view to code outside the holder.
     */
    View getTitleView() {
        return titleView;
    }

    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // Only items after the first get a left gap of 8 dp, for example 24 px at density 3.
            // The first item and views without an adapter position (-1) get none, so the row
            // starts flush.
            if (position > 0) {
                outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getContext().getResources().getDisplayMetrics());
            }
        }
    }
}
