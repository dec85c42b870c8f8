/*
 * Base screen for SMS-verified registration with phone, password and SMS code fields, plus a
 * send-code button and an agreement checkbox. Tapping send-code first checks the phone number,
 * then cancels any pending SMS request, starts a new one of type smsType and shows a progress
 * dialog. The callback closes that dialog and reports a network failure or timeout. On success it
 * starts a 60-second countdown that keeps the button disabled. Subclasses supply the extra views,
 * the submit step and the message shown after sending. They read input through getters that show a
 * toast and return null when a value is invalid.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.uvoice.peiyinsoftware.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SmsRegisterBase extends ActivityController implements View.OnClickListener {

	protected EditText phoneEdit;
	protected EditText passwordEdit;
	protected EditText smsCodeEdit;

	protected TextView sendSmsButton;
	protected TextView registerButton;
	protected CheckBox agreeCheckBox;

	/**
	 * Seconds left before the code can be requested again. It is reset to 60 on each countdown
	 * start and lowered by one per tick.
	 */
	private int countdownSeconds = 60;

	/**
	 * The Timer fires on its own background thread, so each tick is posted to messageHandler
	 * before it touches the button.
	 */
	protected Timer smsTimer;
	private TimerTask timerTask;

	private UserSendSmsRequest smsRequest;
	// 短信类型
	protected String smsType = "1";
	public SmsRegisterBase(AnimationActivity _activity) {
		super(_activity);
	}
	@Override
	protected View createContentView() {
		View content = LayoutInflater.from(activity).inflate(R.layout.register_layout, null);
		phoneEdit = (EditText) content.findViewById(R.id.caller_edit);
		smsCodeEdit = (EditText) content.findViewById(R.id.smscode_edit);
		sendSmsButton = (TextView) content.findViewById(R.id.sendsmscode);
		passwordEdit = (EditText) content.findViewById(R.id.password_edit);
		com.iflytek.uvoice.utils.EditTextHelper.setupPasswordInput(activity, passwordEdit);
		registerButton = (TextView) content.findViewById(R.id.regitserbtn);
		sendSmsButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		agreeCheckBox = (CheckBox) content.findViewById(R.id.checkbox);
		// Runs after the base views are bound, so subclasses can already use these fields.
		initExtraViews();
		return content;
	}
	public abstract void initExtraViews();
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only a cancelled dialog of type 0 aborts the pending SMS request. Cancelling any other
		// dialog leaves the request running.
		if (((DialogCallback) dialog).getDialogType() == 0) {
			cancelSmsRequest();
		}
	}
	@Override
	public void onDialogClick(DialogCallback dlg, int which) {

	}
	@Override
	public void onClick(View v) {
		if (v == registerButton) {
			submitRegister();
		} else if (v == sendSmsButton) {
			requestSmsCode();
		} 
	}
	public abstract void submitRegister();
	/**
	 * Returns quietly on an invalid number, since getPhoneNumber has already shown the toast.
	 * showMessage runs as soon as the request starts, before any reply.
	 */
	private void requestSmsCode() {
		String id = getPhoneNumber();
		if (id == null) {
			return;
		}
		sendSmsRequest(id);
		showMessage(id);
	}
	public abstract void showMessage(String id);
	protected String getPhoneNumber() {
		// trim() removes only leading and trailing spaces. For example, "138 0013 8000" stays 13
		// characters long and is rejected, because exactly 11 are required.
		String id = phoneEdit.getText().toString().trim();
		if (id == null || id.length() != 11) {
			showToastRes(R.string.please_input_correct_phonenum);
			return null;
		}
		return id;
	}
	protected String getSmsCode() {
		String text = smsCodeEdit.getText().toString().trim();
		if (StringUtils.isEmpty(text)) {
			showToastRes(R.string.please_input_correct_randomcode);
			return null;
		}
		return text;
	}
	protected String getPassword() {
		String password = passwordEdit.getText().toString().trim();
		if (StringUtils.isEmpty(password)) {
			showToastRes(R.string.please_set_password);
			return null;
		}
		// The length counts after trimming: "abc12" is refused, "abc123" is accepted.
		if (password.length() < 6) {
			showToastRes(R.string.please_input_enough_password_set);
			return null;
		}
		return password;
	}
	private void sendSmsRequest(String id) {
		// Keeps at most one SMS request in flight by dropping the earlier one first.
		cancelSmsRequest();
		smsRequest = new UserSendSmsRequest(smsCallback, id, smsType);
		smsRequest.start(activity);
		showDialog(-1, true, 0);

	}
	private void cancelSmsRequest() {
		if (smsRequest != null) {
			smsRequest.cancel();
			smsRequest = null;
		}
	}
	private ResultCallback smsCallback = new ResultCallback() {
		@Override
		public void onResult(BaseHttpResult result, int httpStatusCode) {
			dismissDialog();
			// Status 1 means a network failure and 2 a timeout. Only other statuses cast the
			// result to BaseResult and check its outcome.
			if (httpStatusCode == 1) {
				showToastRes(R.string.network_exception_retry_later);
			} else if (httpStatusCode == 2) {
				showToastRes(R.string.network_timeout);
			} else {
				BaseResult ret = (BaseResult) result;
				if (ret.requestSuccess()) {
					showToastRes(R.string.sendsmscode_success);
					startCountdown();
				} else {
					showToast(ret.getMessage());
					resetSendButton();
				}
			}

		}
	};
	/**
	 * Each tick shows the remaining seconds and then counts down. With no start delay and a 1000
	 * ms period, the label shows "60s" at once, "1s" after 59 s, and at 60 s the count is 0 and
	 * the button resets.
	 */
	private void tickCountdown() {
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				if (countdownSeconds > 0) {
					sendSmsButton.setText(String.format("%ss", String.valueOf(countdownSeconds)));
					countdownSeconds--;
				} else if (countdownSeconds == 0) {
					resetSendButton();
				}
			}
		});

	}
	private void startCountdown() {
		smsCodeEdit.setText("");

		// The button stays unclickable until resetSendButton runs, either when the countdown ends
		// or when a send fails.
		sendSmsButton.setClickable(false);
		countdownSeconds = 60;
		smsTimer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				tickCountdown();
			}
		};

		smsTimer.schedule(timerTask, 0, 1000);
	}
	/**
	 * The null checks matter because a failed send can reset the button before any countdown has
	 * created the timer. Cancelling both the task and the timer stops further ticks.
	 */
	private void resetSendButton() {
		sendSmsButton.setText("重新获取");
		sendSmsButton.setClickable(true);
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (smsTimer != null) {
			smsTimer.cancel();
		}
	}

}
