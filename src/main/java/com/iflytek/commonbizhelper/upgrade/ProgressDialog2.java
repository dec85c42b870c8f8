/*
 * A download progress dialog with no title bar and a transparent window background, showing a
 * title, a message, a progress bar and a percentage label. The layout is inflated once in the
 * constructor, and the percentage, divider and background-button views start hidden. Callers push
 * progress through updateProgress. Back-key and background-button events reach the
 * ProgressListener set with setListener.
 */
package com.iflytek.commonbizhelper.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.commonbizhelper.R;

public class ProgressDialog2 extends Dialog {
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView percentTextView;
    private ProgressListener listener;

    private View lineView;
    private View backgroundButton;
    private Context context;

    public ProgressDialog2(Context context, String title, String content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Only touches outside are ignored; the dialog stays cancelable, so the back key can still
        // close it.
        setCanceledOnTouchOutside(false);
        this.context = context;
        setupViews(title, content);
    }

    private void setupViews(String title, String content) {
        View contentViews = LayoutInflater.from(context).inflate(R.layout.myprogress_dlg, null);
        TextView titleView = (TextView) contentViews.findViewById(R.id.title);
        titleView.setText(title);
        TextView percentView = (TextView) contentViews.findViewById(R.id.content);
        percentView.setText(content);
        progressBar = (ProgressBar) contentViews.findViewById(R.id.progress);
        this.percentView = (TextView) contentViews.findViewById(R.id.percent1);
        this.percentTextView = (TextView) contentViews.findViewById(R.id.percent2);
        lineView = contentViews.findViewById(R.id.line);
        backgroundButton = contentViews.findViewById(R.id.gobgbtn);

        // The dialog is dismissed before onBackground runs, so the listener sees it already
        // closed.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onBackground();
                }
            }
        });
        lineView.setVisibility(View.GONE);
        backgroundButton.setVisibility(View.GONE);
        this.percentView.setVisibility(View.GONE);
        setContentView(contentViews);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void reset() {

    }

    public interface ProgressListener {
        void onCancel();

        void onBackground();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the search key, so it neither closes the dialog nor reaches
        // super.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        // The listener is notified first, and the key then still goes through the default Dialog
        // handling, so back can both trigger onCancel and cancel the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The bar uses total as its maximum, while the label always shows current with a percent sign.
     * UpdateManager calls updateProgress(100, 42), giving a bar at 42 of 100 and the label "42%".
     */
    public void updateProgress(int total, int current) {
        progressBar.setMax(total);
        progressBar.setProgress(current);
        String text1 = current + "%";
        String text2 = current + "/100";
        percentTextView.setText(text1);
    }
}
