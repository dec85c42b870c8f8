/*
 * A loading dialog with a spinner and optional tip text that can close itself after a timeout.
 * When timeout is positive, show posts timeoutTask on a main-looper Handler and dismiss removes
 * it. The task dismisses the dialog and passes the dialog and its id to the listener. The id is
 * one int, dialogId, written by several setter names and returned by several getter names.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.controlview.R;

/**
 * 等待对话框：转圈和提示文字；设了超时（毫秒，&lt;=0 表示不超时）时，到期自动关闭并以对话框 id 回调监听。
 * id（也叫类型、请求码、样式）由调用方设定，取消时用它区分是哪一个请求的等待框。
 */
public class DialogCallback extends BaseDialog {

    /**
     * 等待框回调。各页面按自己的叫法实现其中一个，超时时都会收到 (对话框, 对话框 id)。
     */
    public interface LoadingDialogListener {
        /**
         * The default calls every other callback in turn with the same dialog and id, so
         * overriding any one of them receives the timeout. Overriding onTimeout itself skips all
         * seven.
         */
        default void onTimeout(DialogCallback dialog, int id) {
            onDialogEvent(dialog, id);
            onDialogClick(dialog, id);
            onDialogButton(dialog, id);
            onDialogButtonClick(dialog, id);
            onButtonClick(dialog, id);
            onDialogItemClick(dialog, id);
            onDialogAction(dialog, id);
        }

        default void onDialogEvent(DialogCallback dialog, int id) {
        }

        default void onDialogClick(DialogCallback dialog, int id) {
        }

        default void onDialogButton(DialogCallback dialog, int id) {
        }

        default void onDialogButtonClick(DialogCallback dialog, int id) {
        }

        default void onButtonClick(DialogCallback dialog, int id) {
        }

        default void onDialogItemClick(DialogCallback dialog, int id) {
        }

        default void onDialogAction(DialogCallback dialog, int id) {
        }
    }

    /**
     * Bound to the main looper, so timeoutTask always runs on the UI thread, where dismiss is
     * called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int timeout;
    private int dialogId;
    private String message;
    private LoadingDialogListener listener;
    private TextView tipsView;
    private ProgressBar progressBar;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // If the dialog was already closed some other way, nothing happens, so the listener
            // hears of a timeout only while the dialog is showing.
            if (isShowing()) {
                dismiss();
                if (listener != null) {
                    listener.onTimeout(DialogCallback.this, dialogId);
                }
            }
        }
    };

    public DialogCallback(Context context) {
        // -1 means no timeout, since show posts the task only when timeout is above 0.
        this(context, -1);
    }

    public DialogCallback(Context context, int timeout) {
        super(context);
        this.timeout = timeout;
        // Only outside touches are blocked; the back key still cancels unless setCancelable is
        // changed.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_view_progress_dialog_layout);
        tipsView = (TextView) findViewById(R.id.tips_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Applies a message set before onCreate, while tipsView was still null.
        showMessage();
    }

    /** 超时毫秒数，&lt;=0 不超时；在 show 之前设置 */
    public void setDuration(int timeout) {
        // Read only in show, so a change applies from the next show; a countdown already running
        // keeps its old delay.
        this.timeout = timeout;
    }

    public int getDuration() {
        return timeout;
    }

    public void setTips(int timeout) {
        setDuration(timeout);
    }

    public void setMessage(String message) {
        this.message = message;
        showMessage();
    }

    private void showMessage() {
        if (tipsView != null) {
            tipsView.setText(message);
            // Null or empty text hides the tip view.
            tipsView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /** 进度百分比；设了进度的等待框把转圈换成进度条 */
    public void setProgress(int percent) {
        if (progressBar != null) {
            // Turning off indeterminate mode switches the spinner to a bar on a 0 to 100 scale, so
            // 40 fills 40%. Calls made before onCreate do nothing, because progressBar is still
            // null.
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(percent);
        }
    }

    /** 等待框的种类，即它的 id（取消时用 getDialogType 等取回） */
    public void setStyle(int style) {
        setDialogId(style);
    }

    public void setProgressStyle(int style) {
        setDialogId(style);
    }

    public void setDialogId(int id) {
        this.dialogId = id;
    }

    public void setRequestCode(int id) {
        setDialogId(id);
    }

    public int getDialogId() {
        return dialogId;
    }

    public int getDialogType() {
        return dialogId;
    }

    public int getType() {
        return dialogId;
    }

    public int getRequestId() {
        return dialogId;
    }

    public int getRequestCode() {
        return dialogId;
    }

    public int getDismissType() {
        return dialogId;
    }

    public int getButtonId() {
        return dialogId;
    }

    public void setDialogListener(LoadingDialogListener listener) {
        this.listener = listener;
    }

    public void setLoadingDialogListener(LoadingDialogListener listener) {
        setDialogListener(listener);
    }

    @Override
    public void show() {
        super.show();
        // Removing any pending task first makes a second show restart the countdown instead of
        // stacking two. For example, with timeout 5000, showing at t=0 and again at t=3000 fires
        // once, at t=8000.
        handler.removeCallbacks(timeoutTask);
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
    }

    @Override
    public void dismiss() {
        // Removed before super.dismiss so a pending timeout cannot fire after a manual close.
        handler.removeCallbacks(timeoutTask);
        super.dismiss();
    }
}
