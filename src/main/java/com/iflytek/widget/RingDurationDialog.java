/*
 * Gives TimeTooLongDialog a second name, passing the duration, the limit and the edit listener
 * straight to it.
 */
package com.iflytek.widget;

import android.content.Context;
import android.view.View;

/**
 * 作品时长超过铃声上限的提示，即 TimeTooLongDialog
 */
public class RingDurationDialog extends TimeTooLongDialog {

    public RingDurationDialog(Context context, long duration, long limit, View.OnClickListener editListener) {
        super(context, duration, limit, editListener);
    }
}
