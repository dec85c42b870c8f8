/*
 * A dialog base using the uibase_dialog style. onCreate sizes the window to full width and content
 * height and applies the stored gravity. setGravity also applies it to the window right away, so a
 * position chosen before creation still holds once the window is laid out.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.iflytek.controlview.R;

/**
 * 对话框基类：无标题栏、透明背景、宽度铺满，子类在 onCreate 里 setContentView
 */
public class BaseDialog extends android.app.Dialog {

    private int gravity = Gravity.CENTER;

    public BaseDialog(Context context) {
        super(context, R.style.uibase_dialog);
    }

    /**
     * 对话框在窗口中的位置，-1 表示居中
     */
    public void setGravity(int gravity) {
        // -1 maps to center; any other value, including 0, is handed to the window unchanged.
        this.gravity = gravity == -1 ? Gravity.CENTER : gravity;
        Window window = getWindow();
        if (window != null) {
            window.setGravity(this.gravity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(gravity);
        }
    }
}
