/*
 * Rotates the canvas around the view's centre before the normal text drawing.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 斜贴在角上的标签文字：文字绕中心转 -45 度画出
 */
public class SlantedTextView extends TextView {

    private static final float ANGLE = -45f;

    public SlantedTextView(Context context) {
        super(context);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring confines the rotation to this view's own drawing.
        canvas.save();
        canvas.rotate(ANGLE, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
