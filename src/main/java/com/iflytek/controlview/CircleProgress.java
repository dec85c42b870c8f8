/*
 * Draws a ring arc that grows clockwise from 12 o'clock as playback advances. startProgress posts
 * a runnable on the view's handler that re-reads the provider, redraws and reposts itself every
 * 100 ms, until stopProgress or a detach removes it.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：startProgress 后定时向 ProgressProvider 取当前和总进度（毫秒），画出已走过的圆弧，stopProgress 停止
 */
public class CircleProgress extends View {

    public interface ProgressProvider {
        int getCurProgressInMilli();

        int getMaxProgressInMilli();
    }

    private static final long REFRESH_INTERVAL = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ProgressProvider provider;
    /**
     * Total in milliseconds; set by startProgress and replaced by any positive total the provider
     * reports.
     */
    private int max;
    private int current;
    private boolean running;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            readProgress();
            invalidate();
            postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setProvider(ProgressProvider provider) {
        this.provider = provider;
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * 开始显示进度；duration 为总时长（毫秒），provider 给出总时长时以它为准
     */
    public void startProgress(int duration) {
        max = duration;
        current = 0;
        running = true;
        // Removing first keeps a repeated start from running two refresh loops at once.
        removeCallbacks(refresh);
        post(refresh);
    }

    public void stopProgress() {
        running = false;
        removeCallbacks(refresh);
        current = 0;
        invalidate();
    }

    /** 已走过的比例，0 到 1 */
    public float getRatio() {
        // Clamped to 0..1, and 0 when there is no total; e.g. current 1500 of max 3000 gives 0.5,
        // a 180-degree arc.
        return max > 0 ? Math.min(1f, Math.max(0f, (float) current / max)) : 0f;
    }

    private void readProgress() {
        if (provider != null) {
            int providerMax = provider.getMaxProgressInMilli();
            // A provider total of 0 or less keeps the current max, so the duration passed to
            // startProgress still applies.
            if (providerMax > 0) {
                max = providerMax;
            }
            current = provider.getCurProgressInMilli();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further reposting once the view leaves the window; running is left as it is.
        removeCallbacks(refresh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // Inset by half the stroke width so the stroke's outer edge stays inside the view.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, -90, 360 * getRatio(), false, paint);
    }
}
