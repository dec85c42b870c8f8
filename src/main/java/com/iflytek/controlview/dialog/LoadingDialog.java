/*
 * A DialogCallback built from either a timeout in milliseconds or a tip message. The message
 * constructor keeps the -1 default, so that dialog never times out.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;

/**
 * 页面控制器使用的等待框：用超时毫秒数（&lt;=0 不超时）或提示文字创建
 */
public class LoadingDialog extends DialogCallback {

    public interface LoadingDialogListener extends DialogCallback.LoadingDialogListener {
    }

    public LoadingDialog(Context context, int timeout) {
        super(context, timeout);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
