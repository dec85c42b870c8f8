/*
 * A RecyclerView decoration that reserves space under every item except the last in getItemOffsets
 * and paints the divider into that space in onDraw. Both methods use the same rule, adapter
 * positions 0 to itemCount-2, so offsets and painting agree. The Builder picks a color or drawable
 * resource, with a fixed fallback color. The thickness is the drawable's intrinsic height, or else
 * the builder's density-based default.
 */
package com.iflytek.controlview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表条目之间的横向分割线（最后一条下面不画），颜色或图片由 Builder 给出
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int size;

    private HorizontalDividerItemDecoration(Builder builder) {
        this.divider = builder.divider;
        int height = divider.getIntrinsicHeight();
        // A ColorDrawable reports an intrinsic height of -1, so color dividers use the builder
        // default. A drawable with its own positive height uses that height.
        this.size = height > 0 ? height : builder.defaultSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // With 5 items, positions 0 to 3 get a bottom gap and position 4 gets none; a view with no
        // adapter position (-1) also gets none.
        if (position >= 0 && position < count - 1) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Uses the same position rule as getItemOffsets, so a divider is painted only where a gap
        // was reserved.
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0 || position >= count - 1) {
                continue;
            }
            // Adding translationY keeps the divider attached to its item while the item animates.
            int top = child.getBottom() + (int) child.getTranslationY();
            divider.setBounds(left, top, right, top + size);
            divider.draw(c);
        }
    }

    public static class Builder {
        private final Context context;
        private Drawable divider;
        private final int defaultSize;

        public Builder(Context context) {
            this.context = context;
            // Density is truncated to an int and raised to at least 1: 2.75 gives 2, and 0.75
            // gives 0, which becomes 1.
            this.defaultSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        }

        public Builder colorResId(int colorRes) {
            divider = new ColorDrawable(ContextCompat.getColor(context, colorRes));
            return this;
        }

        public Builder drawable(int drawableRes) {
            divider = ContextCompat.getDrawable(context, drawableRes);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            if (divider == null) {
                // With neither color nor drawable set, a fixed default color is used, so build
                // never passes a null drawable.
                divider = new ColorDrawable(0x1f000000);
            }
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
