/*
 * Asks whether a video should be produced now or in the idle period and reports the choice to an
 * OnTimeSelectListener. The price's idle and discount descriptions are shown when present. Every
 * button dismisses the dialog first, and cancel only dismisses.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.VideoPrice;
import com.uvoice.peiyinsoftware.R;

public class VideoTimeSelectDialog extends BaseDialog implements View.OnClickListener
{
	/**
	 * May be null; then the idle label keeps its layout text and the discount line is hidden.
	 */
	private VideoPrice price;
	private OnTimeSelectListener listener;
	private View nowView;
	private View idleLayout;
	private TextView idleView;
	private View cancelView;
	private TextView discountDescView;

	public VideoTimeSelectDialog(Context context, VideoPrice price, OnTimeSelectListener listener)
	{
		super(context);
		this.price = price;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videocreate_timeselect_dialog);
		nowView = findViewById(R.id.now);
		idleLayout = findViewById(R.id.idle_layout);
		discountDescView = (TextView)findViewById(R.id.discount_desc);
		idleView = (TextView)findViewById(R.id.idle);
		cancelView = findViewById(R.id.cancel);

		nowView.setOnClickListener(this);
		idleLayout.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		if(price != null && StringUtils.isNotEmpty(price.idle_desc)) {
			// The combined string is styled below; the label is replaced only when idle_desc is
			// non-empty.
			String origin = "" + price.idle_desc + ")";
			SpannableString spannable = new SpannableString(origin);
			// Grey colour and the 13-unit size cover offset 4 to the end, so the first four
			// characters keep the view's default style.
			spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.sgray)), 4, origin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The true flag makes 13 a dip size, so it scales with screen density.
			spannable.setSpan(new AbsoluteSizeSpan(13, true), 4, origin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			idleView.setText(spannable);
		}

		// Explicitly hidden when missing, so the layout's default visibility does not matter.
		if(price != null && StringUtils.isNotEmpty(price.discount_desc)) {
			discountDescView.setVisibility(View.VISIBLE);
			discountDescView.setText(price.discount_desc);
		} else {
			discountDescView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v)
	{
		if(v == nowView)
		{
			// The dialog is already dismissed when the listener runs.
			dismiss();

			if(listener != null)
			{
				listener.onNowSelected();
			}
		}
		else if(v == idleLayout)
		{
			dismiss();

			if(listener != null)
			{
				listener.onIdleSelected();
			}
		}
		else if(v == cancelView)
		{
			dismiss();
		}
	}

	/**
	 * At most one method fires per click, after dismissal; cancel fires neither.
	 */
	public static interface OnTimeSelectListener
	{
		void onNowSelected();

		void onIdleSelected();

	}

}
