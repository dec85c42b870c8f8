/*
 * Collects feedback text and an optional contact and sends them as a FeedbackRequest. submit
 * requires non-empty content; sendFeedback then drops any earlier request, starts a new one and
 * shows a dialog. onResult acts only on the current request: network errors and timeouts give
 * toasts, a server failure shows its message, and success returns RESULT_OK and finishes.
 */
package com.iflytek.uvoice.user.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.FeedbackRequest;
import com.uvoice.peiyinsoftware.R;

/**
 * 反馈
 */
public class FeedbackPage extends ActivityController implements ResultCallback {
	
	private EditText contentEdit;
	private EditText contactEdit;
	
	private FeedbackRequest feedbackRequest;
	
	public FeedbackPage(AnimationActivity activity) {
		super(activity);
	}

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(activity).inflate(R.layout.feedback_layout, null);
		contentEdit = (EditText) view.findViewById(R.id.contentedit);
		contactEdit = (EditText) view.findViewById(R.id.contactsedit);
		// The filter is built with the arguments 1 and 100 in non-strict mode, and setFilters
		// replaces any filters the EditText already had.
		LengthInputFilter maxLengthFilter = new LengthInputFilter(contentEdit, activity, 1, 100);
		maxLengthFilter.setStrictMode(false);
		contentEdit.requestFocus();
		contentEdit.setFilters(new InputFilter[]{maxLengthFilter});
		
		UserSession user = UserSession.getInstance();
		if(user.isLoggedIn()) {
			// Logged-in users get their phone number prefilled as the contact; they can still edit
			// it.
			contactEdit.setText(user.getPhone());
		}
		return view;
	}
	
	@Override
	public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public CharSequence getTitle() {
		return activity.getString(R.string.settings_feedback);
	}
	
	public void submit(){
		String content = contentEdit.getText().toString();
		String contact = contactEdit.getText().toString();

		// Only the content is required; an empty contact is sent as is.
		if (StringUtils.isEmpty(content)) {
			showToastRes(R.string.feedback_empty_tips);
			return;
		}
		sendFeedback(content, contact);
	}

	private void sendFeedback(String content, String contact) {
		// Cancelling first keeps one request in flight; a reply from the dropped request no longer
		// matches feedbackRequest, so onResult ignores it.
		cancelRequest();
		feedbackRequest = new FeedbackRequest(this, content, contact);
		feedbackRequest.start(activity);
		showDialog(30000, true, 0);
	}

	private void cancelRequest() {
		if (feedbackRequest != null) {
			feedbackRequest.cancel();
			feedbackRequest = null;
		}
	}

	@Override
	public void onResult(BaseHttpResult baseResult, int id) {
		if (baseResult.getHttpRequest() == feedbackRequest) {
			dismissDialog();
			// Ids 1 and 2 end with a toast; only other ids cast the result to BaseResult.
			if(id == 1) {
				showToastRes(R.string.network_exception_retry_later);
			}else if(id == 2) {
				showToastRes(R.string.network_timeout);
			}else {
				BaseResult result = (BaseResult) baseResult;
				if (result.requestSuccess()) {
					if(activity != null) {
						// RESULT_OK tells SettingsPage, which opened this screen with request code
						// 1, to show its success toast.
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				} else {
					showToast(result.getMessage());
				}
			}
		}
	}
	
	@Override
	public void onDialogEvent(DialogCallback d, int eventId) {
		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
	}

}
