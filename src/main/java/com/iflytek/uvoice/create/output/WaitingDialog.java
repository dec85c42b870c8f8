/*
 * Progress dialog with a title and a 0 to 100 bar. Its cancel view only dismisses it, so any
 * cleanup belongs in the owner's dismiss listener, as OutputSaver does.
 */
package com.iflytek.uvoice.create.output;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.peiyinsoftware.R;

public class WaitingDialog extends BaseDialog implements View.OnClickListener {

    private TextView    titleView;
    private ProgressBar progressBar;
    private View        cancelView;
    private String      title;

    public WaitingDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.output_waiting_dialog);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setMax(100);

        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            dismiss();
        }
    }

    /**
     * progressBar is assigned in onCreate, so this works only after the dialog has been shown; the
     * value is measured against the maximum of 100 set there.
     */
    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }
}
