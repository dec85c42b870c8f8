/*
 * A ConfirmDialog with default button texts; showDialog and dismissDialog only forward to show and
 * dismiss, and cancelable sets both back-key and outside-touch cancel.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;

/**
 * 提示对话框：标题和内容；只需确认时调用 hideCancelButton
 */
public class TipDialog extends ConfirmDialog {

    public TipDialog(Context context, String title, String message, boolean cancelable) {
        super(context, title, message, cancelable);
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        dismiss();
    }
}
