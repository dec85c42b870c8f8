/*
 * FrameLayout that can hold a width-to-height ratio read from XML. On each measure pass, Fresco's
 * AspectRatioMeasure rewrites the incoming measure specs, then FrameLayout measures with the
 * result. The ratio is read once, in the constructors that take attributes; with the one-argument
 * constructor it stays 0, which leaves measuring unchanged.
 */
package com.iflytek.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.drawee.view.AspectRatioMeasure;
import com.iflytek.uvoice.AppRes.StyleableRes;

public class RatioFrameLayout extends FrameLayout {

    /**
     * Reused on every measure pass; AspectRatioMeasure writes the adjusted specs back into its
     * width and height.
     */
    private final AspectRatioMeasure.Spec spec = new AspectRatioMeasure.Spec();

    private float ratio = 0.0F;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @SuppressLint("NewApi")
    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray arrays = null;

        try {

            arrays = context.obtainStyledAttributes(attrs, StyleableRes.RatioFrameLayout, defStyleAttr, defStyleRes);

            // Index 0 is the first attribute of the styleable; when it is absent the ratio is 0,
            // which turns the ratio off.
            ratio = arrays.getFloat(0, 0.0F);

        } finally {

            if(null != arrays) {
                // Recycled in finally so the array goes back even if reading throws.
                arrays.recycle();
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        spec.width = widthMeasureSpec;
        spec.height = heightMeasureSpec;

        // Example: ratio 2, exact width 400, horizontal padding 20, vertical padding 10 and a
        // wrap_content height give an exact height of (400 - 20) / 2 + 10 = 200.
        AspectRatioMeasure.updateMeasureSpec(spec, ratio, getLayoutParams(), getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
        super.onMeasure(spec.width, spec.height);
    }

}
