/*
 * Reuses the generic confirm layout: the title and cancel button are hidden and the message is set
 * to the recommend tip. A DialogClickListener with no listener on the confirm button does nothing
 * but dismiss the dialog.
 */
package com.iflytek.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.uvoice.peiyinsoftware.R;

/**
 * 推荐有奖的提示，确认按钮关闭它
 */
public class RecommendTipDialog extends AbstractDialog {

    public RecommendTipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below exist only after the layout is set, so this must come first.
        setContentView(R.layout.uibase_confirm_dialog);
        // TextView.GONE is the same constant as View.GONE; the title view is hidden.
        findViewById(R.id.uibase_dialog_title).setVisibility(TextView.GONE);
        ((TextView) findViewById(R.id.uibase_dialog_message)).setText(R.string.uibase_recommend_tip);
        findViewById(R.id.uibase_dialog_cancel).setVisibility(TextView.GONE);
        // A null listener means a tap only dismisses the dialog.
        findViewById(R.id.uibase_dialog_confirm).setOnClickListener(new DialogClickListener(this, null));
    }
}
