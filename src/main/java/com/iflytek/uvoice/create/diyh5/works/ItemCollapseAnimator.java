/*
 * Builds an animator that moves a RecyclerView item's height from its current measured height to
 * the height it measures with its content wrapped. While the animator runs, the holder is kept
 * from being recycled. When it ends, the item's layout params return to MATCH_PARENT width and
 * WRAP_CONTENT height. The caller starts the returned animator, and throws if the item is not
 * attached to a parent.
 */
package com.iflytek.uvoice.create.diyh5.works;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ItemCollapseAnimator {

    public static Animator createCollapseAnimator(final RecyclerView.ViewHolder holder) {
        final View parent = (View) holder.itemView.getParent();
        if (parent == null) {
            throw new IllegalStateException("Cannot animate the layout of a view that has no parent");
        }

        // start is taken before remeasuring. The measure call limits the width to the parent's
        // width and leaves the height unlimited, so end is the content's natural height. For
        // example, an item shown at 400 px whose content needs 120 px animates from 400 to 120.
        final int start = holder.itemView.getMeasuredHeight();
        holder.itemView.measure(
                View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        final int end = holder.itemView.getMeasuredHeight();
        Animator animator = HeightAnimator.animateHeight(holder.itemView, start, end);
        // Without this listener, RecyclerView could rebind the holder to another position while
        // its height was still being animated.
        animator.addListener(new ItemCollapseAnimator.RecyclableToggleListener(holder));
        animator.addListener(new ItemCollapseAnimator.SizeRestoreListener(holder.itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return animator;
    }

    public static class SizeRestoreListener extends AnimatorListenerAdapter
    {
        private final View view;
        private final int width;
        private final int height;

        public SizeRestoreListener(final View view, final int width, final int height)
        {
            this.view = view;
            this.width = width;
            this.height = height;
        }

        /**
         * Restoring wrap-content stops the final fixed pixel height from sticking, so later
         * content changes resize the item again.
         */
        @Override
        public void onAnimationEnd(Animator animation)
        {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Cancel re-enables recycling as well, so a cancelled animation does not leave the holder
     * permanently unrecyclable.
     */
    public static class RecyclableToggleListener extends AnimatorListenerAdapter
    {
        private final RecyclerView.ViewHolder holder;

        public RecyclableToggleListener(RecyclerView.ViewHolder holder)
        {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(final Animator animation)
        {
            holder.setIsRecyclable(false);
        }

        @Override
        public void onAnimationEnd(final Animator animation)
        {
            holder.setIsRecyclable(true);
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
            holder.setIsRecyclable(true);
        }
    }
}
