/*
 * Lets the user pick one of two payment platforms and reports the choice as a string code through
 * OnPayConfirmListener. onCreate wires the two rows and the confirm button, sets a default
 * platform, and updateSelection redraws both selection icons from payPlatform. Row clicks change
 * payPlatform, and the confirm click passes it to the listener without closing the dialog.
 */
package com.iflytek.uvoice.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.uvoice.peiyinsoftware.R;

public class PayPlatformDialog extends BaseDialog implements View.OnClickListener {

	public static interface OnPayConfirmListener {

		void onPayConfirm(String platform);
	}

	private ImageView alipayIcon;

	private ImageView wxpayIcon;

	private View alipayItem;

	private View wxpayItem;

	private View confirmButton;

	private OnPayConfirmListener listener;

	/**
	 * Current platform code, "2" or "3". It is set in onCreate before the first updateSelection
	 * and then changed only by row clicks.
	 */
	private String payPlatform;

	public PayPlatformDialog(Context context, OnPayConfirmListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recharge_dialog);

		alipayItem = findViewById(R.id.alipay);
		alipayIcon = (ImageView) findViewById(R.id.alipay_selecticon);
		wxpayItem = findViewById(R.id.wxpay);
		wxpayIcon = (ImageView) findViewById(R.id.wxpay_selecticon);
		alipayItem.setOnClickListener(this);
		wxpayItem.setOnClickListener(this);

		confirmButton = findViewById(R.id.confirmbtn);
		confirmButton.setOnClickListener(this);

		// init pay platform selection: "3" is WeChat, "2" is Alipay
		if (PayOrderPlatformFragment.isWeixinPaySupported(getContext())) {
			payPlatform = "3";
		}
		else {
			// Without WeChat support its row is hidden, so Alipay is the only choice left.
			wxpayItem.setVisibility(View.GONE);
			payPlatform = "2";
		}
		updateSelection();
	}

	/**
	 * Any value other than "2" or "3" leaves both icons unchanged.
	 */
	private void updateSelection() {
		if ("2".equals(payPlatform)) {
			alipayIcon.setImageResource(R.drawable.pay_platform_sel);
			wxpayIcon.setImageResource(R.drawable.pay_platform_unsel);
		}
		else if ("3".equals(payPlatform)) {
			alipayIcon.setImageResource(R.drawable.pay_platform_unsel);
			wxpayIcon.setImageResource(R.drawable.pay_platform_sel);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == alipayItem) {
			payPlatform = "2";
			updateSelection();
		}
		else if (v == wxpayItem) {
			payPlatform = "3";
			updateSelection();
		}
		else if (v == confirmButton) {
			// The dialog stays open here, so the listener's owner has to dismiss it.
			if (listener != null) {
				listener.onPayConfirm(payPlatform);
			}
		}
	}

}
