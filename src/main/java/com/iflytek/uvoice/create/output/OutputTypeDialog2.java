/*
 * Lets the user pick how a work is output and reports the choice as a number: the file button
 * sends 1, the link button 2 and the download button 3 to the listener given at construction. Each
 * of those choices, and cancel, dismisses the dialog first. Help opens the export help page in
 * CommonH5Activity and keeps the dialog open. Views are found and wired in onCreate, so clicks can
 * only arrive after the dialog has been shown.
 */
package com.iflytek.uvoice.create.output;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.utils.UrlHelper;
import com.uvoice.peiyinsoftware.R;

/**
 * 输出形式选择对话框，回调类型 1-输出文件 2-输出地址 3-下载文件
 */
public class OutputTypeDialog2 extends BaseDialog implements View.OnClickListener {

    /**
     * Null is allowed: the dialog still closes on a choice, but nothing is reported.
     */
    private OnOutputTypeSelectListener listener;

    private View outputFileButton;

    private View outputLinkButton;

    private View downloadFileButton;

    private View helpButton;

    private View cancelButton;

    public OutputTypeDialog2(Context context, OnOutputTypeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_output_type_dialog);
        downloadFileButton = findViewById(R.id.download_file);
        outputFileButton = findViewById(R.id.output_file);
        outputLinkButton = findViewById(R.id.output_link);
        helpButton = findViewById(R.id.help);
        cancelButton = findViewById(R.id.cancel);
        helpButton.setOnClickListener(this);
        downloadFileButton.setOnClickListener(this);
        outputLinkButton.setOnClickListener(this);
        outputFileButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == downloadFileButton) {
            // Dismissing before the callback means the dialog is already gone when the listener
            // opens its next dialog or starts a download.
            dismiss();
            if (listener != null) {
                listener.onOutputTypeSelected(3);
            }
        } else if (view == outputFileButton) {
            dismiss();
            if (listener != null) {
                listener.onOutputTypeSelected(1);
            }
        } else if (view == outputLinkButton) {
            dismiss();
            if (listener != null) {
                listener.onOutputTypeSelected(2);
            }
        } else if (view == helpButton) {
            Intent intent = new Intent(getContext(), CommonH5Activity.class);
            // Same help page and extras as the platform dialog; this dialog stays up beneath the
            // new activity.
            intent.putExtra("link_url", UrlHelper.appendParams(getContext().getString(R.string.help_url_export), getContext()));
            intent.putExtra("title", getContext().getString(R.string.export_help));
            intent.putExtra("right_action", 2);
            intent.putExtra("righttv_text", "反馈");
            getContext().startActivity(intent);

        } else if (view == cancelButton) {
            dismiss();
        }
    }

    /**
     * 输出类型选择监听
     */
    public interface OnOutputTypeSelectListener {
        /**
         * type is 1, 2 or 3 as sent from onClick; WorksExporter stores it as its output mode.
         */
        public abstract void onOutputTypeSelected(int type);
    }
}
