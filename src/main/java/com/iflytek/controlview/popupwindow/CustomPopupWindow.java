/*
 * A BasePopupWindow that adds nothing, passing on the caller's content view, size and focus flag
 * unchanged.
 */
package com.iflytek.controlview.popupwindow;

import android.view.View;

/**
 * 内容由调用方给出的弹出窗口（如引导提示）
 */
public class CustomPopupWindow extends BasePopupWindow {

    public CustomPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
