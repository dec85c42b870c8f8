/*
 * Lets the user choose a channel for paying an already generated order and hands that choice to an
 * OnPayConfirmListener. onCreate binds the views and shows each channel's discount text. It hides
 * the wx row when the device cannot pay that way. It then sets selectedPayType, from which the
 * selected icon and the confirm button's amount text are derived. Whether the user's coin balance
 * covers the shengbi price decides whether that channel can be picked or instead opens
 * RechargeActivity. The host must pass that activity's result back through onRechargeResult so the
 * dialog can recompute.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.util.NoDoubleClickListener;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.user.PayPlatformDialog;
import com.iflytek.uvoice.user.RechargeActivity;
import com.uvoice.peiyinsoftware.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单支付类型选择对话框
 * 
 */
public class PayTypeDialog extends BaseDialog implements View.OnClickListener
{
	/**
	 * Kept apart from the dialog's own context because openRecharge casts it to Activity to start
	 * RechargeActivity for a result.
	 */
	private Context context;
	/**
	 * 支付方式
	 */
	private String selectedPayType;
	/**
	 * Supplies every channel's discount text and pay amount; when null, no discount is shown, the
	 * amount text stays empty and coins never count as insufficient.
	 */
	private Pay_order_genResult payOrder;
	/**
	 * May be null, in which case confirm does nothing beyond the coin check.
	 */
	private PayPlatformDialog.OnPayConfirmListener listener;

	private View alipayView;
	private ImageView alipayIcon;
	private View wxPayView;
	private ImageView wxPayIcon;
	private View sbPayView;
	private ImageView sbPayIcon;
	private TextView confirmButton;
	private View rechargeButton;
	private View rechargeTips;

	private TextView shengbiDiscountView;
	private TextView wxDiscountView;
	private TextView alipayDiscountView;

	public PayTypeDialog(Context context, Pay_order_genResult payOrder, PayPlatformDialog.OnPayConfirmListener listener)
	{
		super(context);
		this.context = context;
		this.payOrder = payOrder;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paytype_select_dialog);

		sbPayView = findViewById(R.id.sbpay);
		sbPayIcon = (ImageView) findViewById(R.id.sbpay_selecticon);
		rechargeButton = findViewById(R.id.rechargebtn);
		rechargeButton.setOnClickListener(this);
		rechargeTips = findViewById(R.id.rechargetips);
		alipayView = findViewById(R.id.alipay);
		alipayIcon = (ImageView) findViewById(R.id.alipay_selecticon);
		wxPayView = findViewById(R.id.wxpay);
		wxPayIcon = (ImageView) findViewById(R.id.wxpay_selecticon);


		sbPayView.setOnClickListener(this);
		alipayView.setOnClickListener(this);
		wxPayView.setOnClickListener(this);

		confirmButton = (TextView)findViewById(R.id.confirmbtn);
		// Confirm uses NoDoubleClickListener with a 3000 ms argument instead of a plain listener,
		// and the coin balance is checked again on each accepted click.
		confirmButton.setOnClickListener(new NoDoubleClickListener(3000L)
		{
			@Override
			public void onNoDoubleClick(View v)
			{
				// When coins fall short, a toast is shown and the listener is not called.
				if(hasInsufficientCoins())
				{
					Toast.makeText(getContext(), "", Toast.LENGTH_LONG).show();
				}
				else if(listener != null)
				{
					listener.onPayConfirm(selectedPayType);
				}
			}
		});

		// Looked up before refreshDiscounts, which writes into these three views.
		shengbiDiscountView = (TextView)findViewById(R.id.tv_shengbi_discount);
		wxDiscountView = (TextView)findViewById(R.id.tv_wx_discount);
		alipayDiscountView = (TextView)findViewById(R.id.tv_alipay_discount);

		refreshDiscounts();

		// Only the wx row's visibility changes here; the current selection is left alone.
		if(!PayOrderPlatformFragment.isWeixinPaySupported(getContext()))
		{
			wxPayView.setVisibility(View.GONE);
		}

		// Must run before the two refresh calls: refreshAmount calls selectedPayType.equals and
		// would throw on a null field, and both calls read the choice set here.
		resetSelection();

		refreshPayTypeIcons();

		refreshAmount();

	}

	/**
	 * 刷新声币和第三方充值打折信息
	 */
	private void refreshDiscounts() {
		if(payOrder != null) {

			// The shengbi discount text appears only when the balance covers the shengbi price.
			// Views are only switched to VISIBLE in this method, never hidden, so a later call
			// after a recharge can reveal text but cannot remove any already shown.
			if(payOrder.getShengbiDiscount() != null &&
					!hasInsufficientCoins() &&
					StringUtils.isNotEmpty(payOrder.getShengbiDiscount().desc_info))
			{
				shengbiDiscountView.setVisibility(View.VISIBLE);
				shengbiDiscountView.setText(payOrder.getShengbiDiscount().desc_info);
			}

			if(payOrder.getWxDiscount() != null &&
					StringUtils.isNotEmpty(payOrder.getWxDiscount().desc_info))
			{
				wxDiscountView.setVisibility(View.VISIBLE);
				wxDiscountView.setText(payOrder.getWxDiscount().desc_info);
			}

			if(payOrder.getAlipayDiscount() != null &&
					StringUtils.isNotEmpty(payOrder.getAlipayDiscount().desc_info))
			{
				alipayDiscountView.setVisibility(View.VISIBLE);
				alipayDiscountView.setText(payOrder.getAlipayDiscount().desc_info);
			}
		}

	}

	/**
	 * 刷新选中项icon
	 */
	private void refreshPayTypeIcons() {
		// Branches are tried in order, and the first match marks one icon with pay_platform_sel
		// and the other two with pay_platform_unsel; when nothing matches, all icons keep their
		// previous drawables.
		if("".equals(selectedPayType)) { //alipay
			alipayIcon.setImageResource(R.drawable.pay_platform_sel);
			wxPayIcon.setImageResource(R.drawable.pay_platform_unsel);
			sbPayIcon.setImageResource(R.drawable.pay_platform_unsel);
		} else if("".equals(selectedPayType)) { //wx
			alipayIcon.setImageResource(R.drawable.pay_platform_unsel);
			wxPayIcon.setImageResource(R.drawable.pay_platform_sel);
			sbPayIcon.setImageResource(R.drawable.pay_platform_unsel);
		} else if("".equals(selectedPayType)) { //shengbi
			alipayIcon.setImageResource(R.drawable.pay_platform_unsel);
			wxPayIcon.setImageResource(R.drawable.pay_platform_unsel);
			sbPayIcon.setImageResource(R.drawable.pay_platform_sel);
		}
	}

	/**
	 * 选择不同的支付渠道后刷新显示金额
	 */
	public void refreshAmount() {
		// Stays empty when payOrder, the matching discount or its pay_amount is missing; otherwise
		// the text is formatted from the chosen channel's pay_amount string.
		String amountText = "";
		if(payOrder != null) {
			// selectedPayType must be non-null here; resetSelection sets it before the first call.
			if (selectedPayType.equals("" )) { //shengbi
				if(payOrder.getShengbiDiscount() != null &&
						StringUtils.isNotEmpty(payOrder.getShengbiDiscount().getPay_amount())) {
					amountText = String.format("", payOrder.getShengbiDiscount().getPay_amount());
				}
			} else if (selectedPayType.equals("" )) { //wx
				if(payOrder.getWxDiscount() != null && StringUtils.isNotEmpty(payOrder.getWxDiscount().getPay_amount())) {
					amountText = String.format("", payOrder.getWxDiscount().getPay_amount());
				}
			} else if (selectedPayType.equals("" )) { //alipay
				if(payOrder.getAlipayDiscount() != null && StringUtils.isNotEmpty(payOrder.getAlipayDiscount().getPay_amount())) {
					amountText = String.format("", payOrder.getAlipayDiscount().getPay_amount());
				}
			}
		}

		confirmButton.setText(amountText);
	}

	/**
	 * Reassigns selectedPayType and shows the recharge button and tips exactly when coins fall
	 * short of the shengbi price, hiding them otherwise. It does not redraw icons or amount, so
	 * callers follow it with refreshPayTypeIcons and refreshAmount, as onCreate and
	 * onRechargeResult do.
	 */
	public void resetSelection() {
		selectedPayType = "";
		sbPayIcon.setVisibility(View.VISIBLE);
		if(hasInsufficientCoins()) {
			rechargeButton.setVisibility(View.VISIBLE);
			rechargeTips.setVisibility(View.VISIBLE);
		} else {
			rechargeButton.setVisibility(View.GONE);
			rechargeTips.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when payOrder, its shengbi discount and the session's userInfo all exist and coins
	 * is below the parsed pay_amount. For example, coins 50 against pay_amount "80" gives true,
	 * and 80 against "80" gives false. Any missing piece gives false.
	 */
	private boolean hasInsufficientCoins() {
		return payOrder != null
				&& payOrder.getShengbiDiscount() != null
				&& UserSession.getInstance().userInfo != null
				&& UserSession.getInstance().userInfo.coins < NumberUtils
				.parseInt(payOrder.getShengbiDiscount().pay_amount);
	}

	@Override
	public void onClick(View v)
	{
		// The alipay and wx rows select at once. The shengbi row selects only when the balance
		// suffices and otherwise opens recharge, as the recharge button does. Each selection
		// redraws icons before the amount text.
		if(v == alipayView)
		{
			selectedPayType = "";
			refreshPayTypeIcons();
			refreshAmount();
		}
		else if(v == wxPayView)
		{
			selectedPayType = "";
			refreshPayTypeIcons();
			refreshAmount();
		}
		else if(v == sbPayView) {
			if (hasInsufficientCoins())
			{
				openRecharge();
			} else {
				selectedPayType = "";
				refreshPayTypeIcons();
				refreshAmount();
			}
		}
		else if(v == rechargeButton) {
			openRecharge();
		}
	}

	private void openRecharge() {
		// context must be an Activity for the cast below; request code 0 is the value
		// onRechargeResult checks.
		Intent intent = new Intent(context, RechargeActivity.class);
		intent.putExtra("", true);
		((Activity)context).startActivityForResult(intent, 0);
		// A tracking event is reported on every call, whether or not the user goes on to recharge.
		Map<String, String> kv = new HashMap<>();
		kv.put("","");
		IDataTracker.reportEvent("", kv);
	}

	/**
	 * A dialog gets no activity results itself, so the hosting Activity must forward its
	 * onActivityResult here. Only request code 0 with RESULT_OK recomputes anything; a cancelled
	 * recharge leaves the dialog as it was. resetSelection runs first so the new balance decides
	 * the recharge views before icons, amount and discounts are redrawn.
	 */
	public void onRechargeResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0) {
			if(resultCode == Activity.RESULT_OK) {
				resetSelection();
				refreshPayTypeIcons();
				refreshAmount();
				refreshDiscounts();
			}
		}
	}
}
