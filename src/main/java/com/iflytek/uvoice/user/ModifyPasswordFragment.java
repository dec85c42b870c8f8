/*
 * Screen controller for changing the signed-in account's password. createContentView builds the
 * form, shows the session's phone number and wires the three password fields to afterTextChanged.
 * That method enables the confirm button only while every field holds at least six characters. A
 * click on the button checks that the new and confirmed passwords match, replaces any pending
 * request with a new UserUpdatePwdRequest and shows a progress dialog. onResult ignores responses
 * from other requests, hides the dialog, and then either reports the failure or finishes the
 * activity with RESULT_OK.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.user.UserUpdatePwdRequest;
import com.iflytek.uvoice.utils.EditTextUtils;
import com.uvoice.peiyinsoftware.R;

public class ModifyPasswordFragment extends ActivityController implements
		TextWatcher, View.OnClickListener, ResultCallback {

	private TextView accountView;
	private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	private View confirmButton;

	/**
	 * The only in-flight password request. onResult compares against it by reference, so a
	 * response from a cancelled earlier request is ignored.
	 */
	private UserUpdatePwdRequest passwordRequest;

	public ModifyPasswordFragment(AnimationActivity activity) {
		super(activity);
	}

	@Override
	protected View createContentView() {

		View view = LayoutInflater.from(activity).inflate(
				R.layout.modify_password_layout, null);

		accountView = (TextView) view.findViewById(R.id.caller);
		oldPasswordEdit = (EditText) view.findViewById(R.id.old_password);
		newPasswordEdit = (EditText) view.findViewById(R.id.new_password);
		confirmPasswordEdit = (EditText) view
				.findViewById(R.id.confirm_password);
		confirmButton = view.findViewById(R.id.confirmbtn);
		// Starts disabled with no click listener; afterTextChanged attaches one once the input is
		// valid.
		confirmButton.setClickable(false);

		oldPasswordEdit.addTextChangedListener(this);
		newPasswordEdit.addTextChangedListener(this);
		confirmPasswordEdit.addTextChangedListener(this);
		EditTextUtils.init(activity, oldPasswordEdit);
		EditTextUtils.init(activity, newPasswordEdit);
		EditTextUtils.init(activity, confirmPasswordEdit);
		
		accountView.setText(String.format("账号：%s", UserSession.getInstance().getValidPhone()));
		
		return view;
	}

	@Override
	public void onActivityResultHandled(int requestCode, int resultCode,
			Intent data) {

	}

	@Override
	public CharSequence getTitle() {
		return activity.getString(R.string.modify_password);
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			submitPasswordChange();
		}
	}

	private void submitPasswordChange() {
		String oldPassword = oldPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		// Lengths were already checked by isInputValid; this is the only check that the two new
		// entries agree, and on a mismatch no request is sent.
		if (!newPassword.equals(confirmPassword)) {
			showToastRes(R.string.newpassword_different);
			return;
		}
		// Cancelling first keeps at most one update request pending from this screen.
		cancelRequest();
		passwordRequest = new UserUpdatePwdRequest(this, oldPassword,
				newPassword);
		passwordRequest.start(activity);
		showDialog(-1, false, 0);
	}

	private void cancelRequest() {
		if (passwordRequest != null) {
			passwordRequest.cancel();
			passwordRequest = null;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		// All three fields share this watcher, so this runs after an edit in any of them; the
		// background, clickability and listener are switched together.
		if (isInputValid()) {
			confirmButton.setBackgroundResource(R.drawable.play_create_bg);
			confirmButton.setClickable(true);
			confirmButton.setOnClickListener(this);
		} else {
			confirmButton.setBackgroundResource(R.drawable.confirm_gray_bg);
			confirmButton.setClickable(false);
			confirmButton.setOnClickListener(null);
		}
	}

	private boolean isInputValid() {
		String oldPassword = oldPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();

		// Example: old "123456", new "abcdef", confirm "abc" fails because confirm has three
		// characters. The old password is held to the same six-character minimum, and matching new
		// against confirm is left to submitPasswordChange.
		if (!StringUtils.isEmpty(oldPassword) && !StringUtils.isEmpty(newPassword)
				&& !StringUtils.isEmpty(confirmPassword)) {

			if (oldPassword.length() >= 6 && newPassword.length() >= 6
					&& confirmPassword.length() >= 6) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onResult(BaseHttpResult baseResult, int result) {
		// Responses for any other request are ignored without dismissing the progress dialog.
		if (baseResult.getHttpRequest() == passwordRequest) {
			dismissDialog();
			// Result 1 shows the network-exception toast and 2 the timeout toast. Any other value
			// is treated as a parsed response, whose own success flag decides between finishing
			// with RESULT_OK and showing the server's message.
			if (result == 1) {
				showToastRes(R.string.network_exception_retry_later);
			} else if (result == 2) {
				showToastRes(R.string.network_timeout);
			} else {
				BaseResult br = (BaseResult) baseResult;
				if (br.requestSuccess()) {
					activity.setResult(AnimationActivity.RESULT_OK);
					activity.finish();
				} else {
					showToast(br.getMessage());
				}
			}
		}
	}

	@Override
	public void onDialogClick(DialogCallback dialog, int which) {
		
	}
}
