/*
 * Validates the user's choices, sends one cancel request and reacts to its answer. onClick asks
 * getReason for the reason text first, then checks the consent box, and only then calls
 * requestCancel. The single field unregisterRequest holds the request in flight. requestCancel
 * replaces whatever that field holds, and cancelRequest clears it. The callback closes the loading
 * dialog and then either shows an error toast or logs the user out. Cancelling a dialog or
 * destroying the fragment also calls cancelRequest.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.databinding.UnregisterBinding;
import com.iflytek.uvoice.http.request.user.UserCancelRequest;
import com.uvoice.peiyinsoftware.R;

/**
 * 注销账号：选一个原因（"改用其他产品"和"其他原因"带上填写的文字），同意注销须知后发送 user_cancel；
 * 成功后退出登录，以 RESULT_OK 关闭页面。
 */
public class UserUnregisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * View binding inflated in onCreateView; every later method reads the radio group, edit texts,
     * checkbox and button through it, so none may run before onCreateView.
     */
    private UnregisterBinding binding;
    /**
     * The request in flight, or null when there is none; it is set only by requestCancel and
     * cleared only by cancelRequest.
     */
    private UserCancelRequest unregisterRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (UnregisterBinding) DataBindingUtil.inflate(inflater, R.layout.user_unregister_fragment, null, false);
        binding.unregisterBtn.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public String getTitle() {
        return getString(R.string.account_unregister);
    }

    @Override
    public void onClick(View v) {
        // Only the unregister button is wired to this listener.
        if (v == binding.unregisterBtn) {
            String reason = getReason();
            // The reason is checked before the consent box, so a user who has done neither sees
            // the choose-reason toast first.
            if (reason == null) {
                showToastRes(R.string.accounts_unregister_choose_reason);
                return;
            }
            if (!binding.checkbox.isChecked()) {
                showToastRes(R.string.accounts_unregister_need_agree);
                return;
            }
            requestCancel(reason);
        }
    }

    /**
     * Returns null when no button is checked, otherwise the checked button's text. For the two
     * buttons that have a text box, it appends ":" and the trimmed box text when that text is not
     * empty. For example, a button reading "Other" with " too slow " typed becomes "Other:too
     * slow", and with a blank box just "Other".
     */
    private String getReason() {
        int checkedId = binding.radioGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId gives -1 when nothing in the group is selected.
        if (checkedId == -1) {
            return null;
        }
        RadioButton checked = (RadioButton) binding.radioGroup.findViewById(checkedId);
        String reason = checked.getText().toString();
        String extra = null;
        // The checked button is compared by identity with the two bound buttons; any other button
        // leaves extra as null.
        if (checked == binding.useAnother) {
            extra = binding.useAnotherEditText.getText().toString().trim();
        } else if (checked == binding.other) {
            extra = binding.otherEditText.getText().toString().trim();
        }
        return StringUtils.isNotEmpty(extra) ? reason + ":" + extra : reason;
    }

    private void requestCancel(String reason) {
        // Drops any earlier request first, so the field always refers to the one just started.
        cancelRequest();
        unregisterRequest = new UserCancelRequest(cancelCallback, UserSession.getInstance().getUserId(), reason);
        unregisterRequest.start(activity);
        // The loading dialog stays up until cancelCallback dismisses it.
        showLoadingDialog(true, -1, 0);
    }

    private void cancelRequest() {
        if (unregisterRequest != null) {
            unregisterRequest.cancel();
            unregisterRequest = null;
        }
    }

    /**
     * status 1 means a network exception and 2 means a timeout; any other status is read as a
     * server answer.
     */
    private ResultCallback cancelCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int status) {
            dismissLoadingDialog();
            if (status == 1) {
                showToastRes(R.string.network_exception_retry_later);
            } else if (status == 2) {
                showToastRes(R.string.network_timeout);
            } else {
                // Only reached for statuses other than 1 and 2, where the result is taken to be a
                // BaseResult.
                BaseResult cancelResult = (BaseResult) result;
                if (cancelResult.requestSuccess()) {
                    showToastRes(R.string.accounts_unregister_success);
                    // Logout runs before the result is set and the activity finishes, so the
                    // caller receiving RESULT_OK sees the session already ended.
                    AccountEditPage.logout(activity);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // On a refused request the server's own message is shown, and the page stays
                    // open so the user can retry.
                    showToast(cancelResult.getMessage());
                }
            }
        }
    };

    /**
     * Cancelling a dialog also stops the pending request.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        cancelRequest();
    }

    /**
     * Any request still pending is cancelled when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }
}
