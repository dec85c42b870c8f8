/*
 * Drives the phone-and-password login screen and its WeChat and Huawei sign-in alternatives,
 * finishing the host activity with RESULT_OK once a path yields a UserInfo. A password login runs
 * attemptLogin, which validates both fields before doLogin sends UserLoginRequest to
 * loginCallback. WeChat login sends an auth request, waits for a wx_authorize broadcast that
 * stores a code in wxCode, then chains UserWxLoginRequest into a UserLoginTask whose listener ends
 * in onLoginSuccess. Huawei login passes the signed-in account fields to UserHuaWeiLoginRequest.
 * The loading dialog's type tag tells onCancel which request to stop, and onDestroy releases the
 * task, subscriptions, bind request and receiver that may still be live.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.iflytek.NetIpProvider;
import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.ProtocolNavigator;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PayRetryTask;
import com.iflytek.uvoice.http.request.UserUpdateInfoRequest;
import com.iflytek.uvoice.http.request.user.UserHuaWeiLoginRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserLoginTask;
import com.iflytek.uvoice.http.request.user.UserWxLoginRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.login.WeixinInstallHelper;
import com.iflytek.uvoice.service.UVoiceService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uvoice.peiyinsoftware.R;

import java.util.HashMap;

public class PasswordLoginFragment extends BaseFragment implements View.OnClickListener {
    private View loginButton;
    private View registerTips;
    private View forgetPasswordView;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private View wxLoginLayout;
    private View hwLoginLayout;
    private TextView clauseText;
    /**
     * Current password login request, kept so doLogin can cancel a previous one and onCancel can
     * stop it when the type-0 loading dialog is cancelled.
     */
    private UserLoginRequest loginRequest;
    private UserWxLoginRequest wxLoginRequest;
    /**
     * WeChat follow-up task started by requestUserInfo; it is stopped on each outcome, before a
     * new one starts, and in onDestroy.
     */
    private UserLoginTask userInfoRequest;
    /**
     * Receiver waiting for the WeChat auth code; a non-null value means it was registered and
     * onDestroy must unregister it.
     */
    private WxAuthReceiver wxReceiver;
    private ImageView clearPhoneView;
    private ImageView clearPasswordView;
    /**
     * Code delivered by the wx_authorize broadcast; both startWxLogin and requestUserInfo read it,
     * so it must be set before either runs.
     */
    private String wxCode;
    /**
     * Entry-point tag logged as login_re and forwarded to registration; it stays 0 when the empty
     * constructor is used.
     */
    private int fromType;
    /**
     * Bind request started after a successful login; it is cancelled before a new one starts and
     * in onDestroy.
     */
    UserUpdateInfoRequest bindRequest;
    /**
     * Rx subscriptions released together in onDestroy; created lazily by addDisposable.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Host activity used for every request, dialog and navigation call; onViewCreated reassigns
     * it, so methods that use it need the view to have been created.
     */
    private AnimationActivity activity2;

    /**
     * Only this constructor sets fromType; the host is taken again from getActivity in
     * onViewCreated.
     */
    public PasswordLoginFragment(AnimationActivity activity, int fromtype) {
        activity2 = activity;
        fromType = fromtype;
    }

    public PasswordLoginFragment() {
        // 系统实例化Fragment需要默认的空参构造方法
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.password_fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A fragment the system restores comes through the empty constructor, so take the host here.
        activity2 = (AnimationActivity) getActivity();
        phoneEdit = (EditText) view.findViewById(R.id.caller_edit);
        // Both fields share one watcher, which also updates the clear icons looked up further
        // down, so those icons must be assigned before any text change arrives.
        phoneEdit.addTextChangedListener(inputWatcher);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        passwordEdit.addTextChangedListener(inputWatcher);

        wxLoginLayout = view.findViewById(R.id.ll_wxlogin);
        // WeChat login is offered only when the support_wx_login string resource is exactly 1;
        // otherwise the third-party tip row is hidden along with it.
        if ("1".equals(getString(R.string.support_wx_login))) {
            wxLoginLayout.setVisibility(View.VISIBLE);
            wxLoginLayout.setOnClickListener(this);
        } else {
            wxLoginLayout.setVisibility(View.GONE);
            view.findViewById(R.id.third_login_tip_layout).setVisibility(View.GONE);
        }
        // hwLoginLayout is looked up and wired only in this branch, so otherwise it stays null and
        // the Huawei row keeps the visibility set in the layout.
        if("".equals(AppConfig.secret)) {
            hwLoginLayout = view.findViewById(R.id.ll_hwlogin);
            hwLoginLayout.setOnClickListener(this);
            hwLoginLayout.setVisibility(View.VISIBLE);
        }

        clearPhoneView = (ImageView) view.findViewById(R.id.clear_phone);
        clearPhoneView.setOnClickListener(this);

        clearPasswordView = (ImageView) view.findViewById(R.id.clear_password);
        clearPasswordView.setOnClickListener(this);
        if (isFragmentReady()) {
            PasswordLoginFragment.applyInputFilter(activity2, passwordEdit);
        }

        loginButton = view.findViewById(R.id.loginbtn);
        registerTips = view.findViewById(R.id.registertips);
        forgetPasswordView = view.findViewById(R.id.password_forget);
        clauseText = (TextView) view.findViewById(R.id.clause);

        // Must run after clauseText is assigned just above, since tryLoadData writes the spanned
        // text into it.
        tryLoadData();

        loginButton.setOnClickListener(this);
        registerTips.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);

        // Reports which entry point opened the screen, keyed login_re, with the value of fromType.
        HashMap<String, String> extParams = new HashMap<>(5);
        extParams.put("login_re", String.valueOf(fromType));
        SunflowerHelper.logEventMap(activity2, "", extParams);

    }

    /*
     * 为输入框设置输入过滤器
     */
    public static void applyInputFilter(Context context, EditText edit) {
        // setFilters replaces the field's whole filter array, so any filter set in XML or earlier
        // is dropped and only this length filter remains.
        LengthInputFilter lengthFilter = new LengthInputFilter(edit, context, 3, 20);
        lengthFilter.setFlag(false);
        lengthFilter.setText("");
        edit.setFilters(new InputFilter[]{lengthFilter});
    }

    /**
     * 设置使用协议和隐私政策的显示
     */
    private void tryLoadData() {
        // The sentence is the app-name prefix followed by the user-protocol and privacy-policy
        // strings, so both links can be placed by offsets from tip.length().
        String tip = String.format("登录表示您同意%s", activity2.getString(R.string.app_name));
        String protocolString = activity2.getString(R.string.user_protocol_with_symbol) + "" + activity2.getString(R.string.privacy_protocol_with_symbol);
        String content = tip + protocolString;
        SpannableString ss = new SpannableString(content);
        // The first span covers the 8 characters right after tip: with a tip of length L it runs
        // from L to L+8, so the user-protocol string must be exactly that long for the link to
        // cover its text.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolNavigator.openUserProtocol(activity2);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The colour is read from a string resource and parsed on each draw;
                // Color.parseColor throws IllegalArgumentException if that resource is not a valid
                // colour string.
                ds.setColor(Color.parseColor(activity2.getString(R.string.privacy_color)));
                ds.setUnderlineText(false);
            }
        }, tip.length(), tip.length() + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second span starts at L+9, one character past the end of the first link, and runs to
        // the end of the text.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolNavigator.openPrivacyPolicy(activity2);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor(activity2.getString(R.string.privacy_color)));
                ds.setUnderlineText(false);
            }
        }, tip.length() + 9, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod a TextView does not pass taps to ClickableSpan; the
        // transparent highlight removes the tint drawn over a pressed link.
        clauseText.setMovementMethod(LinkMovementMethod.getInstance());
        clauseText.setHighlightColor(Color.TRANSPARENT);
        clauseText.setText(ss);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.loginbtn:
                attemptLogin();
                break;
            case R.id.registertips:
                openRegister();
                break;
            case R.id.password_forget:
                openResetPassword();
                break;
            case R.id.ll_wxlogin:
                startWeChatAuth();
                break;
            case R.id.ll_hwlogin:
                startHuaweiLogin();
                break;
            case R.id.clear_phone:
                phoneEdit.setText("");
                break;
            case R.id.clear_password:
                passwordEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Phone is checked before password, so at most one toast appears and the password is not read
     * when the phone fails.
     */
    private void attemptLogin() {

        String phone = validatePhone();
        if (StringUtils.isEmpty(phone)) {
            return;
        }

        String password = validatePassword();
        if (StringUtils.isEmpty(password)) {
            return;
        }

        doLogin(phone, password);
    }

    private String validatePhone() {
        // Only leading and trailing whitespace is trimmed and only the length is checked, so any
        // 11 characters pass, including inner spaces or non-digits, while 10 or 12 get a toast and
        // null.
        String phone = phoneEdit.getText().toString().trim();

        if (phone == null || phone.length() != 11) {
            showToastRes(R.string.please_input_correct_phonenum);
            return null;
        }

        return phone;
    }

    private String validatePassword() {
        // Passwords are trimmed as well; an empty field and one shorter than 6 characters get
        // different toasts, so 5 characters fail and 6 pass.
        String password = passwordEdit.getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            showToastRes(R.string.please_input_password);
            return null;
        }

        if (password.length() < 6) {
            showToastRes(R.string.please_input_enough_password_login);
            return null;
        }

        return password;
    }

    private void openRegister() {
        Intent intent = new Intent(activity2, RegisterActivity.class);
        // RegisterActivity reads this extra with a default of 0.
        intent.putExtra("fromtype", fromType);
        // onActivityResult treats request code 1 as the registration result.
        activity2.startActivityForResultWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
    }

    private void openResetPassword() {
        Intent intent = new Intent(activity2, ResetPasswordActivity.class);
        // onActivityResult maps request code 2 to the reset-password success toast.
        activity2.startActivityForResultWithAnim(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
    }

    private void doLogin(String phone, String password) {
        // Cancelling first keeps only one password login in flight, so a repeated tap does not
        // deliver two results to loginCallback.
        cancelLoginRequest();
        loginRequest = new UserLoginRequest(loginCallback, phone, password);
        loginRequest.start(activity2);
        // Dialog type 0 marks this as a password login, which onCancel maps to cancelLoginRequest.
        this.showLoadingDialog(true, 
                            -1, 
                            0);
    }

    /**
     * Status 1 means network failure and 2 means timeout; any other status is treated as a server
     * reply and cast to User_loginResult, whose requestSuccess chooses between onLoginSuccess and
     * a toast of the server message. The dialog is dismissed first on every path.
     */
    private ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int status) {
            dismissLoadingDialog();

            if (status == 1) {
                String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToast(msg);
                return;
            } else if (status == 2) {
                String msg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToast(msg);
                return;
            } else {
                User_loginResult loginResult = (User_loginResult) result;
                if (loginResult.requestSuccess()) {
                    HashMap<String, String> extParams = new HashMap<String, String>(5);
                    extParams.put("login_re", String.valueOf(PasswordLoginFragment.this.fromType));
                    onLoginSuccess(loginResult.userInfo);
                } else {
                    showToast(loginResult.getMessage());
                }
            }
        }
    };

    private void cancelLoginRequest() {
        if (loginRequest != null) {
            loginRequest.cancel();
            loginRequest = null;
        }
    }

    /**
     * The bind result is ignored; the request is kept only so cancelBindRequest can stop it.
     */
    private void startBindRequest(String token, String phone) {
        cancelBindRequest();
        bindRequest = new UserUpdateInfoRequest(token, 0, phone, new ResultCallback() {
            @Override
            public void onResult(BaseHttpResult result, int status) {
            }
        });
        bindRequest.start(activity2);
    }

    private void cancelBindRequest() {
        if (bindRequest != null) {
            bindRequest.cancel();
            bindRequest = null;
        }
    }

    /*
     * 保存订阅对象，在onDestroy中统一取消
     */
    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
            disposables.add(disposable);
        }
    }

    /**
     * 获取token后发起绑定请求，获取失败时以空token绑定
     */
    private void fetchTokenAndBind(final String phone) {
        // The value emitted by NetIpProvider arrives as ip and is passed as the token argument,
        // and onLoginSuccess passes the user's id as phone; the subscription is handed to
        // addDisposable.
        addDisposable(NetIpProvider.getInstance().fetch(new io.reactivex.functions.Consumer<String>() {
            @Override
            public void accept(String ip) throws Exception {
                startBindRequest(ip, phone);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                startBindRequest("", phone);
            }
        }));
    }


    private void startWxLogin() {
        // Starts the server-side WeChat login with the stored wxCode, cancelling any earlier one
        // first.
        cancelWxLoginRequest();
        wxLoginRequest = new UserWxLoginRequest(wxLoginCallback, wxCode);
        wxLoginRequest.start(activity2);
        // Dialog type 1 lets onCancel stop this request through cancelWxLoginRequest.
        this.showLoadingDialog(true, 
                            -1, 
                            1);
    }

    /**
     * On status 1 or 2 the dialog is dismissed, a toast is shown and the failure is logged with
     * category 2; any other status keeps the dialog up and goes on to requestUserInfo without
     * reading the result, so one loading state spans both requests.
     */
    private ResultCallback wxLoginCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int status) {
            if (status == 1) {
                dismissLoadingDialog();
                String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToast(msg);
                SunflowerHelper.logEventFields(activity2, "", "", "2", msg);
                return;
            } else if (status == 2) {
                dismissLoadingDialog();
                String msg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToast(msg);
                SunflowerHelper.logEventFields(activity2, "", "", "2", msg);
                return;
            } else {
                requestUserInfo();
            }
        }
    };

    private void cancelWxLoginRequest() {
        if (wxLoginRequest != null) {
            wxLoginRequest.cancel();
            wxLoginRequest = null;
        }
    }

    private void cancelUserInfoRequest() {
        if (userInfoRequest != null) {
            userInfoRequest.stop();
            userInfoRequest = null;
        }
    }

    /**
     * Reuses the same wxCode for the follow-up task and hands it the activity and
     * userInfoCallback.
     */
    private void requestUserInfo() {
        cancelUserInfoRequest();
        userInfoRequest = new UserLoginTask(wxCode);
        userInfoRequest.a(activity2, userInfoCallback);
    }

    /**
     * Each of the three outcome callbacks dismisses the loading dialog and releases the task. Only
     * onFailed reads the result: when it reports success it completes login, otherwise it toasts
     * the server message and logs the status with category 1.
     */
    private PayRetryTask.PayRetryListener userInfoCallback = new PayRetryTask.PayRetryListener() {
        @Override
        public void onSuccess(PayRetryTask retryTask) {
            dismissLoadingDialog();
            cancelUserInfoRequest();
            final String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            showToast(msg);
        }

        @Override
        public void onExhausted(BaseResult result, PayRetryTask retryTask) {
            dismissLoadingDialog();
            cancelUserInfoRequest();
            final String msg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
            showToast(msg);
        }

        @Override
        public void onFailed(BaseResult result, PayRetryTask retryTask) {
            dismissLoadingDialog();
            cancelUserInfoRequest();
            User_loginResult loginResult = (User_loginResult) result;
            if (result.requestSuccess()) {
                onLoginSuccess(loginResult.userInfo);
                HashMap<String, String> extParams = new HashMap<String, String>(5);
                extParams.put("login_re", String.valueOf(PasswordLoginFragment.this.fromType));
            } else {
                showToast(result.getMessage());
                SunflowerHelper.logEventFields(activity2, "", result.status, "1", result.getMessage());
            }
        }

        // Retry progress does not change the UI; the loading dialog stays until an outcome
        // callback.
        @Override
        public void onRetryDelay(int retryCount, long delay, PayRetryTask retryTask) {
        }

        @Override
        public void onRetryCount(int retryCount, int retryTimes, PayRetryTask retryTask) {
        }
    };

    /**
     * The bind chain starts, the user is saved to UserSession and the UVoiceService refreshes are
     * requested, and only then is the host finished with RESULT_OK so its caller sees a completed
     * login.
     */
    private void onLoginSuccess(UserInfo userInfo) {
        IDataTracker.reportEvent("", null);
        fetchTokenAndBind(userInfo.id);
        UserSession.getInstance().saveUserInfo(activity2, userInfo);
        UVoiceService.requestUserExtInfo(activity2);
        UVoiceService.qryVideoSynth(activity2);
        UVoiceService.qryAudioSynth(activity2);
        UVoiceService.updateVirtualSpeakers(activity2);
        activity2.setResult(Activity.RESULT_OK);
        activity2.finish();
    }


    /**
     * Registered by startWeChatAuth for the wx_authorize action; a null intent or an empty wx_code
     * is ignored, so no login starts without a code.
     */
    private class WxAuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                wxCode = intent.getStringExtra("wx_code");
                if (StringUtils.isNotEmpty(wxCode)) {
                    startWxLogin();
                }
            }
        }
    }

    private void startWeChatAuth() {
        // Each call creates and registers a WXAPI with the app id from resources before checking
        // the installed client.
        String appId = activity2.getResources().getString(R.string.share_WEIXIN_APP_ID);
        IWXAPI api = WXAPIFactory.createWXAPI(activity2, appId, true);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            WeixinInstallHelper.showWeixinInstallDialog(activity2, activity2.getString(R.string.share_weixin_uninstall));
            return;
        }

        // Clients reporting a supported API below this threshold get the version-limit prompt
        // instead of an auth request.
        if (api.getWXAppSupportAPI() < 0x22000001) {
            WeixinInstallHelper.showWeixinInstallDialog(activity2, activity2.getString(R.string.share_weixin_version_limit));
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        // The request asks for the snsapi_userinfo scope; the resulting code reaches this fragment
        // only through the broadcast registered below.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        api.sendReq(req);

        // The receiver is registered after sendReq; the auth code comes back as a wx_authorize
        // broadcast with a wx_code extra, not as a return value.
        wxReceiver = new WxAuthReceiver();
        IntentFilter filter = new IntentFilter("wx_authorize");
        // From API 33 the not-exported flag is passed so other apps cannot deliver this broadcast;
        // older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            activity2.registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity2.registerReceiver(wxReceiver, filter);
        }
    }

    private void startHuaweiLogin() {
        // signIn is called with true; on retCode 0 with a non-null account, the union id, open id,
        // display name and photo URL are sent in UserHuaWeiLoginRequest.
        HMSAgent.Hwid.signIn(true, new SignInHandler() {
            @Override
            public void onResult(int retCode, SignInHuaweiId huaweiId) {
                if (retCode == 0 && huaweiId != null) {
                    new UserHuaWeiLoginRequest(
                            huaweiId.getUnionId(),
                            huaweiId.getOpenId(),
                            huaweiId.getDisplayName(),
                            huaweiId.getPhotoUrl(),
                            new ResultCallback() {
                                @Override
                                public void onResult(BaseHttpResult result, int status) {
                                    // Success depends only on whether the cast result carries a
                                    // userInfo; otherwise its message is toasted.
                                    dismissLoadingDialog();
                                    UserHuaWeiLoginRequest.Result loginResult = (UserHuaWeiLoginRequest.Result) result;
                                    if(loginResult.userInfo != null) {
                                        onLoginSuccess(loginResult.userInfo);
                                    }else {
                                        showToast(loginResult.getMessage());
                                    }

                                }
                            }).start(activity2);
                    // The dialog is shown after the request starts, with type 1, the same type the
                    // WeChat login uses for onCancel.
                    showLoadingDialog(true,
                            -1,
                            1);
                } else {
                    // The sign-in return code is appended to the failure toast.
                    Toast.makeText(getContext(), "华为登陆失败：" + retCode, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Only RESULT_OK is handled. For registration (code 1), a login_success extra set to true
     * finishes the host with RESULT_OK, while a missing intent or a false extra shows the
     * register-success toast and stays here; code 2 shows the reset-success toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("devuser", "onActivityResult: " +  requestCode + " " +  resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data == null || !data.getBooleanExtra("login_success", false)) {
                    showToastRes(R.string.register_success);
                } else {
                    activity2.setResult(Activity.RESULT_OK);
                    activity2.finish();
                }
            } else if (requestCode == 2) {
                showToastRes(R.string.resetpassword_success);
            }
        }
    }

    @Override
    public void onDialogClick(DialogCallback dialogUtil, int buttonType) {

    }

    /**
     * The cast assumes every cancelable dialog here implements DialogCallback; its type, set
     * through showLoadingDialog, picks the request to cancel: 0 for the password login, 1 for the
     * WeChat login, and nothing for any other value.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        DialogCallback dialogUtil = (DialogCallback) dialog;
        switch (dialogUtil.getType()) {
            case 0:
                cancelLoginRequest();
                break;
            case 1:
                cancelWxLoginRequest();
                break;
            default:
                break;
        }
    }

    /**
     * Releases what may outlive the screen: the user-info task, Rx subscriptions, the bind request
     * and the WeChat receiver, which is unregistered only if startWeChatAuth registered it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelUserInfoRequest();
        if (disposables != null) {
            disposables.dispose();
        }
        cancelBindRequest();
        if (wxReceiver != null) {
            activity2.unregisterReceiver(wxReceiver);
        }
        SunflowerHelper.endTimer(activity2, "", "");
    }

    /**
     * Both clear icons are recomputed on every change to either field, so each icon is visible
     * exactly while its field is non-empty.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int counts, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            clearPhoneView.setVisibility(phoneEdit.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            clearPasswordView.setVisibility(passwordEdit.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable e) {
        }
    };
}
