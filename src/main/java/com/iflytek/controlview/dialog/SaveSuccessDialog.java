/*
 * A TipDialog whose title is the save-success string, with no message, cancelable, and showing
 * only the confirm button, which dismisses it.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;

import com.iflytek.controlview.R;

/**
 * 保存成功提示，确认按钮关闭它
 */
public class SaveSuccessDialog extends TipDialog {

    public SaveSuccessDialog(Context context) {
        super(context, context.getString(R.string.uibase_save_success), null, true);
        hideCancelButton();
    }
}
