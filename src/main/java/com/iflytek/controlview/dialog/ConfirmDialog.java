/*
 * A two-button confirm dialog built on BaseDialog. The constructors store the texts and cancel
 * flags, onCreate calls setupViews to inflate and fill the layout once, and onClick dismisses
 * before routing the tapped button to the listener. hideCancelButton works before or after the
 * views exist: the cancelHidden flag is read in setupViews, and the button is also hidden directly
 * if it is already present.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iflytek.controlview.R;

/**
 * 确认对话框：标题、内容、确认和取消两个按钮；点按钮先关闭对话框再回调监听。
 * 标题或内容为空时不显示该行；按钮文字为空时用默认的“确定”“取消”。
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 按钮回调。确认回调 onConfirm（默认转给 onPositiveClick），取消回调 onCancel（默认转给 onNegativeClick）。
     */
    public interface ConfirmDialogListener {
        /**
         * A listener that overrides onConfirm replaces this forwarding, so its onPositiveClick is
         * then never called by the dialog; the same holds for onCancel and onNegativeClick.
         */
        default void onConfirm() {
            onPositiveClick();
        }

        default void onCancel() {
            onNegativeClick();
        }

        default void onPositiveClick() {
        }

        default void onNegativeClick() {
        }
    }

    protected final String title;
    protected final String message;
    protected final String confirmText;
    protected final String cancelText;
    protected ConfirmDialogListener listener;
    protected TextView titleView;
    protected TextView messageView;
    protected TextView confirmButton;
    protected TextView cancelButton;
    /**
     * Kept so that a hideCancelButton call made before setupViews still takes effect when the
     * views are built.
     */
    private boolean cancelHidden;

    public ConfirmDialog(Context context, String title, String message, boolean cancelable) {
        this(context, title, message, null, null, cancelable);
    }

    public ConfirmDialog(Context context, String title, String message, String confirmText, String cancelText,
                         boolean cancelable) {
        // One cancelable value drives both back-key cancel and touch-outside cancel.
        this(context, title, message, confirmText, cancelText, cancelable, cancelable);
    }

    public ConfirmDialog(Context context, String title, String message, String confirmText, String cancelText,
                         boolean cancelable, boolean cancelOnTouchOutside) {
        super(context);
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    /**
     * 建立并填好对话框的视图；onCreate 会调用，重复调用无害
     */
    public void setupViews() {
        // A non-null titleView means the layout was already inflated; returning here stops repeat
        // calls to setupViews, init or prepare from inflating it a second time.
        if (titleView != null) {
            return;
        }
        setContentView(R.layout.uibase_confirm_dialog);
        titleView = (TextView) findViewById(R.id.uibase_dialog_title);
        messageView = (TextView) findViewById(R.id.uibase_dialog_message);
        confirmButton = (TextView) findViewById(R.id.uibase_dialog_confirm);
        cancelButton = (TextView) findViewById(R.id.uibase_dialog_cancel);
        showText(titleView, title);
        showText(messageView, message);
        // Null or empty button text keeps the default text from the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        // Applies a hide requested before the views existed.
        cancelButton.setVisibility(cancelHidden ? View.GONE : View.VISIBLE);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void init() {
        setupViews();
    }

    public void prepare() {
        setupViews();
    }

    /**
     * Null or empty text hides the whole row; for example, a null title leaves only the message
     * showing.
     */
    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public void setConfirmDialogListener(ConfirmDialogListener listener) {
        setListener(listener);
    }

    /** 只留确认按钮 */
    public void hideCancelButton() {
        cancelHidden = true;
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public void setSingleButton() {
        hideCancelButton();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already closed when the listener runs, and a click
        // still closes it when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // Clicks from any other view are ignored after the dismiss.
        if (v == confirmButton) {
            listener.onConfirm();
        } else if (v == cancelButton) {
            listener.onCancel();
        }
    }
}
