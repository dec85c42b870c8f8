/*
 * A waveform view whose touches all go unhandled, so the parent class's touch handling never runs.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 只显示、不能拖动的波形
 */
public class NoTouchWaveformView extends WaveformView {

    public NoTouchWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
