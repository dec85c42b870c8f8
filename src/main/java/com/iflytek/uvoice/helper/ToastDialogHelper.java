/*
 * Abstract base that gives subclasses a blocking loading dialog and long toasts built from the
 * stored context.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.controlview.dialog.DialogCallback;

public abstract class ToastDialogHelper {
    public Context context;
    private DialogCallback loadingDialog;

    public ToastDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * 显示操作等待框
     */
    public void showLoading() {
        // Any earlier dialog is dismissed first, so only one is tracked and dismissLoading closes
        // the newest.
        dismissLoading();
        loadingDialog = new DialogCallback(context);
        loadingDialog.setStyle(10);
        // Not cancelable, so it stays open until dismissLoading runs.
        loadingDialog.setCancelable(false);
        loadingDialog.setGravity(-1);
        loadingDialog.show();
    }

    /**
     * 隐藏操作等待框
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 显示Toast资源
     */
    public void showToast(int resourceId) {
        // Uses the application context, so the toast does not hold on to the caller's context.
        Toast.makeText(context.getApplicationContext(), resourceId, Toast.LENGTH_LONG).show();
    }
    
    public void showToastText(String text) {
    	Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

}
