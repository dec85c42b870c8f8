/*
 * Shows the video-export platform dialog and turns taps into callbacks. The QQ button reports 1
 * and the WeChat button reports 2 to the listener passed at construction. The help button opens
 * the export help page in CommonH5Activity, and cancel cancels the dialog. The buttons are looked
 * up and wired in onCreate, so they exist only once the dialog has been shown.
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
 * 视频输出平台选择对话框
 */
public class OutputPlatformDialog2 extends BaseDialog implements View.OnClickListener {

    public interface OnPlatformSelectListener {
        void onPlatformSelected(int type);
    }

    /**
     * May be null; taps on QQ or WeChat then do nothing.
     */
    private OnPlatformSelectListener platformListener;

    private View wxButton;

    private View qqButton;

    private View helpButton;

    private View cancelButton;

    public OutputPlatformDialog2(Context context, OnPlatformSelectListener listener) {
        super(context);
        this.platformListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_output_platform_dialog);
        qqButton = findViewById(R.id.output_qq);
        wxButton = findViewById(R.id.output_wx);
        helpButton = findViewById(R.id.help);
        cancelButton = findViewById(R.id.cancel);
        helpButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by identity against the views found in onCreate. Unlike cancel,
        // choosing a platform leaves the dialog open, and the listener decides when to close it.
        if (view == cancelButton) {
            this.cancel();
        } else if (view == qqButton) {
            if (platformListener != null) {
                platformListener.onPlatformSelected(1);
            }
        } else if (view == helpButton) {
            Intent intent = new Intent(getContext(), CommonH5Activity.class);
            // The help URL from resources gets extra parameters from UrlHelper before being passed
            // as link_url.
            intent.putExtra("link_url", UrlHelper.appendParams(getContext().getString(R.string.help_url_export), getContext()));
            intent.putExtra("title", getContext().getString(R.string.export_help));
            intent.putExtra("right_action", 2);
            intent.putExtra("righttv_text", "反馈");
            getContext().startActivity(intent);
        } else if (view == wxButton) {
            if (platformListener != null) {
                platformListener.onPlatformSelected(2);
            }
        }
    }
}
