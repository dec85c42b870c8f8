/*
 * Holds the dialog and the optional listener given at construction. The same dialog is closed for
 * whichever view is clicked.
 */
package com.iflytek.widget;

import android.app.Dialog;
import android.view.View;

/**
 * 对话框按钮的点击：先关闭对话框，再交给调用方的监听（可为 null）
 */
public class DialogClickListener implements View.OnClickListener {

    private final Dialog dialog;
    private final View.OnClickListener listener;

    public DialogClickListener(Dialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed even when no listener was given, and before the listener runs.
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
