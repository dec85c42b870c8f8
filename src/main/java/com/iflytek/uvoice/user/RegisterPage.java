/*
 * Registers a new account with phone number, SMS code and password, built on SmsRegisterBase with
 * sms type "1". submitRegister checks that phone, code and password are non-empty and that the
 * agreement box is ticked. It then sends one UserRegisterRequest under a progress dialog with id
 * 1, which onCancel uses to cancel the request. On success the user is stored in UserSession,
 * extra user info and virtual speakers are requested, and the page finishes with RESULT_OK and a
 * login_success flag. A separate update request reports the network IP for the new user id, and
 * onDestroyController disposes that IP subscription and cancels the update request.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.iflytek.NetIpProvider;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.ProtocolNavigator;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.UserUpdateInfoRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.result.user.User_registerResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.uvoice.peiyinsoftware.R;

import java.util.HashMap;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 注册页
 */
public class RegisterPage extends SmsRegisterBase {

    /**
     * Only one registration runs at a time. It is cancelled before a new one starts and when
     * dialog 1 is cancelled.
     */
    private UserRegisterRequest registerRequest;
    private io.reactivex.disposables.CompositeDisposable disposable;
    private int loginSource;
    public RegisterPage(AnimationActivity activity, int source) {
        super(activity);
        this.loginSource = source;
        // Sms type "1" is set on the shared SmsRegisterBase field; ResetPasswordPage sets "2".
        this.smsType = "1";
        HashMap<String, String> params = new HashMap<>(5);
        // The caller's source value is logged with the event under the key login_re.
        params.put("login_re", String.valueOf(source));
        SunflowerHelper.logEventMap(this.activity, "", params);
    }

    @Override
    public void onDestroyController() {
        super.onDestroyController();
        SunflowerHelper.endTimer(activity, "", "");
        // The IP lookup may still be pending when the page closes. Its subscription is disposed
        // and any update request is cancelled here.
        if (disposable != null) {
            disposable.dispose();
        }
        cancelSendCodeRequest();
    }

    @Override
    public void initExtraViews() {
        phoneEdit.setHint(R.string.caller_edit_hint_register);
        passwordEdit.setHint(R.string.password_edit_hint_register);
        registerButton.setText("");
        initAgreementText();
        IDataTracker.reportEvent("", null);
    }

    private void initAgreementText() {
        String s1 = activity.getString(R.string.user_protocol_with_symbol);
        String s2 = activity.getString(R.string.privacy_protocol_with_symbol);
        // The checkbox text is the agreement prefix followed by the user protocol text and the
        // privacy text. Each protocol part gets its own clickable span.
        String s = "我已阅读并同意" + s1 + "" + s2;
        SpannableString str = new SpannableString(s);
        ClickableSpan protocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolNavigator.openUserProtocol(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Both links take their colour from the privacy_color string resource and have no
                // underline.
                int privacyColor = Color.parseColor(activity.getString(R.string.privacy_color));
                ds.setColor(privacyColor);
                ds.setUnderlineText(false);
            }
        };
        // Offsets are fixed. The user protocol span covers the eight characters after the prefix,
        // and the privacy span runs from the ninth character after it to the end. Both therefore
        // depend on the length of the user_protocol_with_symbol text.
        str.setSpan(protocolSpan, "我已阅读并同意".length(), "我已阅读并同意".length() + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolNavigator.openPrivacyPolicy(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int privacyColor = Color.parseColor(activity.getString(R.string.privacy_color));
                ds.setColor(privacyColor);
                ds.setUnderlineText(false);
            }
        };
        int start = "我已阅读并同意".length() + 9;
        str.setSpan(privacySpan, start, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod makes the spans clickable inside the checkbox text, and highlight
        // colour 0 removes the tap highlight.
        agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreeCheckBox.setHighlightColor(0);
        agreeCheckBox.setText(str);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        int btn = ((DialogCallback) dialog).getDialogId();
        // Dialog id 1 is the progress dialog from requestRegister, so cancelling it also cancels
        // the request.
        if (btn == 1) {
            cancelRegisterRequest();
        }
    }

    @Override
    public void submitRegister() {
        validateAndRegister();
    }

    /**
     * Each empty field stops submission without a request. The agreement box must also be checked
     * before anything is sent.
     */
    private void validateAndRegister() {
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

        if (!agreeCheckBox.isChecked()) {
            showToast("");
            return;
        }

        requestRegister(phone, code, password);
    }

    private void requestRegister(String phone, String code, String password) {
        cancelRegisterRequest();
        registerRequest = new UserRegisterRequest(registerCallback, phone, code, password);
        registerRequest.start(activity);
        showDialog(-1, true, 1);
    }

    private void cancelRegisterRequest() {
        if (registerRequest != null) {
            registerRequest.cancel();
            registerRequest = null;
        }
    }

    private ResultCallback registerCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult baseResult, int scene) {
            if (scene == 1) { // network error
                dismissDialog();
                String ret = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToast(ret);
            } else if (scene == 2) { // timeout
                dismissDialog();
                String ret = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToast(ret);
            } else {
                // The result is cast to User_registerResult only after the network error and
                // timeout cases are excluded.
                User_registerResult result = (User_registerResult) baseResult;
                if (result.requestSuccess()) {
                    // The IP report needs the new user's id from the response, and it is started
                    // before onRegisterSuccess finishes the activity.
                    sendSmsRequest(result.userInfo.id);
                    onRegisterSuccess(result);
                } else {
                    dismissDialog();
                    showToast(result.getMessage());
                }
            }
        }
    };

    UserUpdateInfoRequest sendCodeRequest;

    private void requestSendCode(String ip, String user_id) {
        cancelSendCodeRequest();
        sendCodeRequest = new UserUpdateInfoRequest(ip, 1, user_id, new ResultCallback() {
            @Override
            public void onResult(BaseHttpResult baseResult, int scene) {
            }
        });
        sendCodeRequest.start(activity);
    }

    private void cancelSendCodeRequest() {
        if (sendCodeRequest != null) {
            sendCodeRequest.cancel();
            sendCodeRequest = null;
        }
    }

    public void addDisposable(Disposable subscription) {
        if (disposable == null) {
            disposable = new io.reactivex.disposables.CompositeDisposable();
            disposable.add(subscription);
        }
    }

    private void sendSmsRequest(String user_id) {
        // NetIpProvider supplies the IP asynchronously. If the lookup fails, the update is still
        // sent with an empty IP string.
        addDisposable(NetIpProvider.getInstance().subscribe(new Consumer<String>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull String ip) throws Exception {
                requestSendCode(ip, user_id);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                requestSendCode("", user_id);
            }
        }));
    }

    private void onRegisterSuccess(User_registerResult result) {
        IDataTracker.reportEvent("", null);
        IDataTracker.reportEvent("", null);
        // The new user is saved in the session first, and extra info and speakers are requested
        // after that.
        UserSession.getInstance().saveUserInfo(activity, result.userInfo);
        saveUserInfo(result.userInfo);
        UVoiceService.requestUserExtInfo(activity);
        UVoiceService.updateVirtualSpeakers(activity);
        Intent i = new Intent();
        // The login_success extra, set with RESULT_OK, tells the launching screen that
        // registration ended signed in.
        i.putExtra("login_success", true);
        Log.e("uvoice_dev", "loginSuccess: register" );
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

    private void saveUserInfo(UserInfo userInfo) {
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
