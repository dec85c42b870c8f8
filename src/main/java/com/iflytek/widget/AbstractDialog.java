/*
 * BaseDialog subclass that adds nothing; VipDialog and VipFreeDialog extend it.
 */
package com.iflytek.widget;

import android.content.Context;

public abstract class AbstractDialog extends com.iflytek.controlview.dialog.BaseDialog {
    public AbstractDialog(Context context) {
        super(context);
    }
}
