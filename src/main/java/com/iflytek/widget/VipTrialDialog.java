/*
 * Gives VipDialog a second name, passing both click listeners and the used count straight to it.
 */
package com.iflytek.widget;

import android.content.Context;
import android.view.View;

/**
 * 试用 VIP 主播的提示，即 VipDialog
 */
public class VipTrialDialog extends VipDialog {

    public VipTrialDialog(Context context, View.OnClickListener createListener, View.OnClickListener vipListener, int usedCount) {
        super(context, createListener, vipListener, usedCount);
    }
}
