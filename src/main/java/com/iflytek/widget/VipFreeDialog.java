/*
 * VIP dialog with two layouts chosen by isFree. The free layout shows the remaining free uses from
 * the cached app config; the other layout reports a tracking event instead. Both branches wire
 * btn_close to a plain dismiss and to_be_vip to the VIP listener through DialogClickListener, so
 * both layouts need those two views.
 */
package com.iflytek.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.uvoice.peiyinsoftware.R;

public class VipFreeDialog extends AbstractDialog {
    private final View.OnClickListener vipListener;
    private final int usedCount;
    private final boolean isFree;

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public VipFreeDialog(Context context, View.OnClickListener vipListener, int usedCount, boolean isFree) {
        super(context);
        this.vipListener = vipListener;
        this.usedCount = usedCount;
        this.isFree = isFree;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFree is fixed at construction and picks the layout once, in onCreate.
        setContentView(isFree ? R.layout.layout_vip_dialog_free : R.layout.layout_vip_dialog_recharge);

        // Only used in the free branch, so the recharge layout need not contain message_2.
        TextView tv = (TextView) findViewById(R.id.message_2);
        if (isFree) {
            int freeCount = 0;
            AppBaseConfigResult configResult = CacheForEverHelper.getAppBaseConfig();
            AppBaseConfigResult.VipLimit vipLimit = null;
            // Same rule as VipDialog: free_limit 10 and usedCount 4 show 6; a missing config or
            // usedCount above free_limit shows 0.
            if (configResult != null && (vipLimit = configResult.ext5_field) != null && vipLimit.free_limit >= usedCount) {
                freeCount = vipLimit.free_limit - usedCount;
            }
            tv.setText(Html.fromHtml(getContext().getResources().getString(R.string.vip_dialog_hint, freeCount)));
        } else {
            IDataTracker.reportEvent("", null);
        }
        findViewById(R.id.btn_close).setOnClickListener(closeListener);

        findViewById(R.id.to_be_vip).setOnClickListener(new DialogClickListener(this, vipListener));
    }


}
