/*
 * Callbacks from the flipper: one after each child switch, one when the displayed child is tapped.
 */
package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.view.View;

/**
 * 轮播回调接口
 */
public interface FlipperListener {
    public void onDisplayedChildChanged(int whichChild, boolean forward);
    public boolean onChildTapped(View child, int whichChild);
}
