/*
 * Builds an unstarted ValueAnimator that changes a view's layout height between two pixel values;
 * the caller sets the duration and starts it.
 */
package com.iflytek.uvoice.create.diyh5.works;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HeightAnimator
{

    public static Animator animateHeight(View view, int height, int endHeight)
    {
        final ValueAnimator animator = ValueAnimator.ofInt(height, endHeight);
        animator.addUpdateListener(new HeightUpdateListener(view));
        return animator;
    }

    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener
    {

        private View view;

        public HeightUpdateListener(View view)
        {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(final ValueAnimator valueAnimator)
        {
            // Each frame writes the animated int into the existing layout params, so the view must
            // already have layout params. setLayoutParams then triggers a new layout at that
            // height.
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            final int updatedHeight = (Integer) valueAnimator.getAnimatedValue();
            layoutParams.height = updatedHeight;
            view.setLayoutParams(layoutParams);
        }
    }
}
