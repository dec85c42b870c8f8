/*
 * Resets a forgotten password with phone number, SMS code and new password, built on
 * SmsRegisterBase with sms type "2" and the agreement box hidden. submitRegister checks that the
 * three fields are non-empty, then sends a UserResetPwdRequest under progress dialog 1. onCancel
 * uses that dialog id to cancel the request. The callback closes the dialog, toasts failures and
 * finishes with RESULT_OK on success.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.user.UserResetPwdRequest;
import com.uvoice.peiyinsoftware.R;

/**
 * 重置密码页面
 */
public class ResetPasswordPage extends SmsRegisterBase {

    public ResetPasswordPage(AnimationActivity activity) {
        super(activity);
        this.smsType = "2";
    }

    @Override
    public void initExtraViews() {
        phoneEdit.setHint(R.string.caller_edit_hint_resetpassword);
        passwordEdit.setHint(R.string.password_edit_hint_resetpassword);
        registerButton.setText("");
        // Resetting needs no agreement, so the checkbox is hidden and validateAndSubmit does not
        // check it.
        agreeCheckBox.setVisibility(View.GONE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        int btn = ((DialogCallback) dialog).getDialogId();
        if (btn == 1) {
            cancelResetRequest();
        }
    }

    @Override
    public void submitRegister() {
        validateAndSubmit();
    }

    /**
     * Any empty field stops the submission without sending a request.
     */
    private void validateAndSubmit() {
        String phone = getPhoneNumber();
        if (StringUtils.isEmpty(phone)) {
            return;
        }
        String code = getSmsCode();
        if (StringUtils.isEmpty(code)) {
            return;
        }

        String password = getPassword();
        if (StringUtils.isEmpty(password)) {
            return;
        }
        requestResetPassword(phone, code, password);
    }

    private UserResetPwdRequest resetRequest;

    private void requestResetPassword(String phone, String code, String password) {
        resetRequest = new UserResetPwdRequest(resetCallback, phone, code, password);
        resetRequest.start(activity);
        // Dialog id 1 ties this progress dialog to the cancel branch in onCancel.
        showDialog(-1, true, 1);

    }

    private void cancelResetRequest() {
        if (resetRequest != null) {
            resetRequest.cancel();
            resetRequest = null;
        }
    }

    private ResultCallback resetCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult baseResult, int scene) {
            // The dialog is dismissed first in every branch, so the page is usable again after any
            // outcome.
            dismissDialog();
            if (scene == 1) { // network error
                showToastRes(R.string.network_exception_retry_later);
            } else if (scene == 2) {
                //超时回调内容
                showToastRes(R.string.network_timeout);
            } else {
                //成功回调内容
                BaseResult result = (BaseResult) baseResult;
                if (result.requestSuccess()) {
                    finishWithSuccess();
                } else {
                    showToast(result.getMessage());
                }
            }
        }
    };

    private void finishWithSuccess() {
        // RESULT_OK is set without an intent, so no data goes back to the caller.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDialogButton(DialogCallback dialog, int whichButton) {

    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Override
    public void showMessage(String message) {

    }
}
