/*
 * Confirmation dialog showing an optional message, a fee notice built from inline HTML, and two
 * buttons. The negative button gets DialogClickListener with a null listener and the positive one
 * gets the confirm listener from the constructor. The layout is inflated in onCreate, so the
 * notice and buttons exist only once the dialog is first shown.
 */
package com.iflytek.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.iflytek.uvoice.helper.RichTextHelper;
import com.uvoice.peiyinsoftware.R;

public class RingDialog extends com.iflytek.controlview.dialog.BaseDialog {
    private final View.OnClickListener confirmListener;
    private boolean showMessage;
    private Context context;
    private TextView tipView;

    public RingDialog(Context context, View.OnClickListener listener, boolean isShowMessage) {
        super(context);
        this.context = context;
        confirmListener = listener;
        showMessage = isShowMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ring_dialog);

        View msgView = findViewById(R.id.message);
        // Whether the message shows is fixed at construction and applied once, when the dialog is
        // created.
        msgView.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        findViewById(R.id.button_negative).setOnClickListener(new DialogClickListener(this, null));
        findViewById(R.id.button_positive).setOnClickListener(new DialogClickListener(this, confirmListener));

        tipView = (TextView) findViewById(R.id.ring_tip);
        // The %1$s placeholder is filled with the app name below; <Br/> and the font tags are HTML
        // markup for RichTextHelper.fromHtml.
        String riContent = "<font color='#333333'>资费须知</font><Br/><font color='#8e8e8e'>" +
                "1. 商务彩铃是基于彩铃功能业务的基础上为客户提供定制个性化宣传铃音的服务。<Br/>" +
                "2. 商务彩铃需要支付两项费用(彩铃功能费商务彩铃费)，若您已开通过彩铃功能则无需再次支付彩铃功能费。<Br/>" +
                "3. 资费由运营商按照当地标准收取，从用户手机话费中扣除。%1$s不收取费用。<Br/>" +
                "4. 彩铃开通遇到问题请联系客服：<Br/>400-000-0000</font>";

        String contactStr = String.format(riContent, getContext().getString(R.string.app_name));
        RichTextHelper rh = new RichTextHelper(context);
        // The offset comes from the sp_7 dimension in pixels and is set on the helper before
        // fromHtml is called.
        rh.setVerticalOffset(context.getResources().getDimension(R.dimen.sp_7));
        // The cast assumes fromHtml returns a SpannableStringBuilder; any other Spanned type would
        // throw ClassCastException here.
        SpannableStringBuilder textSpanned = (SpannableStringBuilder) rh.fromHtml(contactStr);
        tipView.setText(textSpanned);
        // LinkMovementMethod makes link spans in the notice respond to taps.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
