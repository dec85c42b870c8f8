/*
 * A cancelable dialog showing a title, a progress bar and a percentage. setProgress may be called
 * before onCreate: the value is stored and shown once the views exist.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.peiyinsoftware.R;

/**
 * 作品合成进度框：标题、进度条和百分比；返回键取消（交给 OnCancelListener）
 */
public class SynthProgressDialog extends BaseDialog {
    private final String title;
    private TextView titleText;
    private TextView percentText;
    private ProgressBar progressBar;
    private int progress;

    public SynthProgressDialog(Context context, String title) {
        super(context);
        this.title = title;
        // The back key cancels the dialog, but a touch outside does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_synth_progress_dialog);
        titleText = (TextView) findViewById(R.id.create_synth_title);
        percentText = (TextView) findViewById(R.id.create_synth_percent);
        progressBar = (ProgressBar) findViewById(R.id.create_synth_progress);
        // A null or empty title falls back to the default title string.
        titleText.setText(TextUtils.isEmpty(title) ? getContext().getString(R.string.create_synth_progress_title) : title);
        // Shows any progress stored before the views existed.
        showProgress();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        showProgress();
    }

    public int getProgress() {
        return progress;
    }

    private void showProgress() {
        // progressBar is null until onCreate, and until then the value is only stored.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            percentText.setText(progress + "%");
        }
    }
}
