/*
 * Dialog offering VIP membership. It shows how many free uses remain, taken from the cached app
 * config. A close button only dismisses, and two buttons run the create or the VIP listener
 * through DialogClickListener. It also holds SpeakerClickListener, an abstract click listener that
 * carries a Speaker.
 */
package com.iflytek.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.uvoice.peiyinsoftware.R;

public class VipDialog extends AbstractDialog {
    private final View.OnClickListener createListener;
    private final View.OnClickListener vipListener;
    private final int usedCount;
    /**
     * Dismisses without calling either listener passed to the constructor.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public VipDialog(Context context, View.OnClickListener createListener, View.OnClickListener vipListener, int usedCount) {
        super(context);
        this.createListener = createListener;
        this.vipListener = vipListener;
        this.usedCount = usedCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vip_dialog);
        // A tracking event is reported each time the dialog is created.
        IDataTracker.reportEvent("", null);
        TextView tv = (TextView) findViewById(R.id.message);

        int freeCount = 0;
        AppBaseConfigResult configResult = CacheForEverHelper.getAppBaseConfig();
        AppBaseConfigResult.VipLimit vipLimit = null;
        // freeCount stays 0 when the config or its ext5_field is missing or usedCount exceeds
        // free_limit. Example: free_limit 5 and usedCount 2 give 3, while usedCount 7 gives 0, not
        // -2. The assignment inside the condition keeps vipLimit for the subtraction.
        if (configResult != null && (vipLimit = configResult.ext5_field) != null && vipLimit.free_limit >= usedCount) {
            freeCount = vipLimit.free_limit - usedCount;
        }
        tv.setText(Html.fromHtml(getContext().getResources().getString(R.string.vip_dialog_hint,freeCount)));


        findViewById(R.id.btn_close).setOnClickListener(closeListener);

        findViewById(R.id.cancel_to_create).setOnClickListener(new DialogClickListener(this, createListener));

        findViewById(R.id.to_be_vip).setOnClickListener(new DialogClickListener(this, vipListener));
    }

    /**
     * One listener object is made per Speaker, and onClick can read it from the speaker field or
     * getSpeaker.
     */
    public static abstract class SpeakerClickListener implements View.OnClickListener {

        protected Speaker speaker;

        public SpeakerClickListener(Speaker speaker) {
            this.speaker = speaker;
        }

        public Speaker getSpeaker() {
            return speaker;
        }
    }

}
