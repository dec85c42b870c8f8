/*
 * Dialog telling the user a length is over a limit: it shows the duration formatted by TimeUtil
 * and the limit in two HTML-formatted strings. Its only button runs the edit listener through
 * DialogClickListener.
 */
package com.iflytek.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.iflytek.common.util.TimeUtil;
import com.uvoice.peiyinsoftware.R;

public class TimeTooLongDialog extends com.iflytek.controlview.dialog.BaseDialog {

    private final View.OnClickListener editListener;
    private final long duration;
    private final long limit;

    public TimeTooLongDialog(Context context, long duration, long limit, View.OnClickListener editListener) {
        super(context);
        this.duration = duration;
        this.limit = limit;
        this.editListener = editListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_time_too_long_dialog);

        TextView tv = (TextView) findViewById(R.id.message);
        Context context = getContext();
        // The duration goes into ring_message_format as the string TimeUtil builds.
        tv.setText(Html.fromHtml(context.getString(R.string.ring_message_format, formatDuration())));
        tv = (TextView) findViewById(R.id.message_hint);
        // The limit is passed as a raw long, so ring_hint_format must accept an integer argument.
        tv.setText(Html.fromHtml(context.getString(R.string.ring_hint_format, limit)));

        findViewById(R.id.cancel_to_edit).setOnClickListener(new DialogClickListener(this, editListener));
    }

    private String formatDuration() {
        return TimeUtil.formatTime(duration);
    }
}
