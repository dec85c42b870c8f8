/*
 * Waiting dialog fragment that shows an optional message and passes cancel events to a listener
 * given to newInstance. The message and listener are kept in fields and applied when the content
 * view is created.
 */
package com.iflytek.commonactivity;

import com.uvoice.peiyinsoftware.R;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.BaseDialogFragment;

/**
 * 等待提示框
 */

public class NewWaitingDialog extends BaseDialogFragment {

    private DialogInterface.OnCancelListener cancelListener;
    private String message;
    private TextView tipsTextView;

    public static NewWaitingDialog newInstance(String message, DialogInterface.OnCancelListener cancelListener) {
        NewWaitingDialog dialog = new NewWaitingDialog();
        dialog.message = message;
        dialog.cancelListener = cancelListener;
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.lib_view_progress_dialog_layout, null, false);
        tipsTextView = (TextView) view.findViewById(R.id.tips_tv);
        setMessage(message);
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Without a listener the cancel is not forwarded anywhere.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public void setMessage(String message) {
        // Precondition: createContentView has run, because tipsTextView is set there. An empty
        // message hides the text view rather than showing a blank line.
        if (StringUtils.isEmpty(message)) {
            tipsTextView.setVisibility(View.GONE);
        } else {
            tipsTextView.setVisibility(View.VISIBLE);
            tipsTextView.setText(message);
        }
    }
}
