/*
 * A title-less update prompt with fixed labels for an update button and a later button. The
 * constructor fills the title, using a default when it is empty, and the message, and routes both
 * buttons to onClick. onClick dismisses the dialog and then calls UpdateListener.onUpdate or
 * onCancel. hideCancelOption turns it into a single-button prompt.
 */
package com.iflytek.commonbizhelper.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private UpdateListener listener;

    private TextView titleView;
    private TextView contentView;
    private TextView okButton;
    private TextView cancelButton;
    private View separatorLine;

    private Context context;

    public UpdateDialog(Context context, String title, String content, UpdateListener listener) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.listener = listener;
        setupViews(title, content);
    }

    private void setupViews(String title, String content) {
        // The view is inflated without a parent and then handed to setContentView at the end of
        // setupViews.
        View contentViews = LayoutInflater.from(context).inflate(R.layout.update_dlg_layout, null, false);
        titleView = (TextView) contentViews.findViewById(R.id.title);
        contentView = (TextView) contentViews.findViewById(R.id.content);
        okButton = (TextView) contentViews.findViewById(R.id.dlg_ok);
        cancelButton = (TextView) contentViews.findViewById(R.id.dlg_cancel);
        separatorLine = contentViews.findViewById(R.id.ver_sep_line);

        okButton.setText("立即更新");
        cancelButton.setText("以后再说");
        // A title that StringUtils reports as empty falls back to the fixed heading. An empty
        // content keeps whatever text the layout defines.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("升级");
        }
        if (!StringUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setContentView(contentViews);
    }

    /**
     * This works only after construction, because the views are looked up in setupViews. The ok
     * button takes the bottom background drawable so the single remaining button still closes off
     * the dialog.
     */
    public void hideCancelOption() {
        cancelButton.setVisibility(View.GONE);
        separatorLine.setVisibility(View.GONE);
        okButton.setBackgroundResource(R.drawable.dialog_bottom_bg);
    }

    @Override
    public void onClick(View v) {
        v.getId();
        // Buttons are matched by identity against the stored views. The back key does not come
        // through here; it cancels the dialog instead, so callers needing a cancel hook must set
        // an OnCancelListener.
        if (v == okButton) {
            dismiss();
            if (listener != null) {
                listener.onUpdate();
            }
        } else if (v == cancelButton) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    public interface UpdateListener {
        void onUpdate();

        void onCancel();
    }
}
