/*
 * Runs a phone-number login screen: the user enters an 11-digit number, asks for an SMS code, then
 * submits the code to log in, or, when opened with fromtype 9 or 10, to bind the phone to the
 * current account instead. WeChat and HMS sign-in are other ways in; the WeChat path waits for a
 * "wx_authorize" broadcast carrying an authorization code, sends it to the server and then runs a
 * polling check task with it. Each request lives in its own field, is cancelled before another of
 * its kind starts, and is cancelled again in onDestroy. A successful login or bind saves the user
 * in UserSession, sets RESULT_OK and finishes the host activity.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.ProtocolNavigator;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PayRetryTask;
import com.iflytek.uvoice.http.request.UserUpdateInfoRequest;
import com.iflytek.uvoice.http.request.user.UserBindPhoneRequest;
import com.iflytek.uvoice.http.request.user.UserHuaWeiLoginRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserLoginTask;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.request.user.UserWxLoginRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.login.WeixinInstallHelper;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.utils.LinkUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uvoice.peiyinsoftware.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SmsLoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private View wxLoginLayout;
    private View hwLoginLayout;

    protected TextView sendSmsButton;
    private TextView loginButton;
    private TextView clauseText;

    private ImageView clearPhoneView;

    /**
     * Seconds left before another code can be requested; startCountdown resets it to 60 and each
     * tick decrements it on the main thread.
     */
    private int countdownSeconds = 60;
    /**
     * Timer ticks arrive on the timer's own thread, which is why onCountdownTick posts its view
     * updates through mainHandler.
     */
    protected Timer countdownTimer;
    private TimerTask countdownTask;
    protected final Handler mainHandler = new Handler();
    /**
     * Sent with every SMS code request as the code type; onViewCreated switches it to "3" for the
     * two binding modes.
     */
    protected String loginType = "1";

    private UserLoginRequest phoneLoginRequest;

    private com.iflytek.uvoice.http.request.user.UserWxLoginRequest wechatLoginRequest;

    private UserLoginRequest passwordLoginRequest;

    private UserSendSmsRequest sendCodeRequest;

    private com.iflytek.uvoice.http.request.user.UserLoginTask checkRequest;
    /**
     * Authorization code taken from the WeChat broadcast; both the login request and the later
     * check task read it from here.
     */
    private String wxCode;
    /**
     * Set only once a WeChat auth request has been sent; onDestroy unregisters it only when it is
     * non-null.
     */
    private WxAuthReceiver wxReceiver;

    /**
     * Launch mode from the "fromtype" argument; 9 and 10 turn submission into phone binding, and
     * any other value keeps normal login.
     */
    private int fromType;

    /**
     * Created on demand by addDisposable and disposed in onDestroy.
     */
    private CompositeDisposable disposables;

    @Override
    protected void onParseArguments(Bundle arguments) {
        // With no arguments fromType stays 0, which selects the normal login mode.
        if (arguments != null) {
            fromType = arguments.getInt("fromtype");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sms_fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        loginButton = (TextView) rootView.findViewById(R.id.loginbtn);
        loginButton.setOnClickListener(this);

        phoneEdit = (EditText) rootView.findViewById(R.id.caller_edit);
        // Both edit fields share inputWatcher, so the login button's enabled state always tracks
        // the pair of fields.
        phoneEdit.addTextChangedListener(inputWatcher);
        smsCodeEdit = (EditText) rootView.findViewById(R.id.smscode_edit);
        smsCodeEdit.addTextChangedListener(inputWatcher);

        wxLoginLayout = rootView.findViewById(R.id.ll_wxlogin);
        View tipView = rootView.findViewById(R.id.third_login_tip_layout);

        // The WeChat entry appears only when the support_wx_login resource is "1"; otherwise the
        // third-party tip is hidden with it.
        if ("1".equals(getString(R.string.support_wx_login))) {
            wxLoginLayout.setVisibility(View.VISIBLE);
            wxLoginLayout.setOnClickListener(this);
        } else {
            wxLoginLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        }
        if ("".equals(AppConfig.secret)) {
            // hwLoginLayout is looked up and wired only inside this branch, so outside it the
            // field stays null.
            hwLoginLayout = rootView.findViewById(R.id.ll_hwlogin);
            hwLoginLayout.setOnClickListener(this);
            hwLoginLayout.setVisibility(View.VISIBLE);
        }
        sendSmsButton = (TextView) rootView.findViewById(R.id.sendsmscode);
        sendSmsButton.setOnClickListener(this);

        clearPhoneView = (ImageView) rootView.findViewById(R.id.clear_phone);
        clearPhoneView.setOnClickListener(this);

        clauseText = (TextView) rootView.findViewById(R.id.clause);
        setupProtocolText();
        clauseText.setOnClickListener(this);
        TextView tvBindTip = (TextView) rootView.findViewById(R.id.bind_phone_tip);
        View thirdLoginLayout = rootView.findViewById(R.id.ll_third_login);

        Log.d("SmsLoginFragment", "onViewCreated: " + fromType);

        // Both binding modes hide third-party login and the clause, show the bind tip and switch
        // the SMS code type to "3"; mode 10 also replaces the tip text with a share-verification
        // message.
        if (fromType == 9) {
            tvBindTip.setVisibility(View.VISIBLE);
            thirdLoginLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            clauseText.setVisibility(View.GONE);
            loginButton.setText("");
            loginType = "3";
        } else if (fromType == 10) {
            tvBindTip.setVisibility(View.VISIBLE);
            tvBindTip.setText("为了保障账户安全，分享前需验证用户身份");
            thirdLoginLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            clauseText.setVisibility(View.GONE);
            loginButton.setText("");
            loginType = "3";
        } else {
            tvBindTip.setVisibility(View.GONE);
        }

        // Reports which entry mode opened the screen as the "login_re" field.
        HashMap<String, String> map = new HashMap<>(5);
        map.put("login_re", String.valueOf(fromType));
        SunflowerHelper.logEventMap(activity, "", map);
    }

    @Override
    public String getTitle() {
        if (fromType == 9) {
            return "";
        } else if (fromType == 10) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * Builds the clause as a prefix followed by the two protocol names and makes each name
     * tappable. The spans are placed at fixed offsets from the prefix length: the first covers the
     * next 8 characters, and the second starts at +9 and runs to the end, so the protocol strings
     * must fit these offsets for the taps to land on the right words.
     */
    private void setupProtocolText() {
        String attachString = String.format("登录表示您同意%s", activity.getString(R.string.app_name));
        String protocolStr = activity.getString(R.string.user_protocol_with_symbol) + "" + activity.getString(R.string.privacy_protocol_with_symbol);
        String intentStr = attachString + protocolStr;
        SpannableString clauseSp = new SpannableString(intentStr);
        clauseSp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ProtocolNavigator.openUserProtocol((AnimationActivity) activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor(""));
                ds.setUnderlineText(false);
            }
        }, attachString.length(), attachString.length() + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clauseSp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ProtocolNavigator.openPrivacyPolicy((AnimationActivity) activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor(""));
                ds.setUnderlineText(false);
            }
        }, attachString.length() + 9, clauseSp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets the ClickableSpans receive taps, and the transparent
        // highlight hides the background flash on press.
        clauseText.setMovementMethod(LinkMovementMethod.getInstance());
        clauseText.setHighlightColor(Color.TRANSPARENT);
        clauseText.setText(clauseSp);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; a tap on the clause view outside the spans also opens the user
        // protocol.
        switch (v.getId()) {
            case R.id.sendsmscode:
                sendSmsCode();
                break;
            case R.id.loginbtn:
                doLogin();
                break;
            case R.id.ll_wxlogin:
                startWechatAuth();
                break;
            case R.id.ll_hwlogin:
                loginWithHuawei();
                break;
            case R.id.clear_phone:
                phoneEdit.setText("");
                break;
            case R.id.clause:
                openUserProtocol();
                break;
            default:
                break;
        }
    }

    private void sendSmsCode() {
        // getPhoneInput shows its own toast and returns null for a bad number, so nothing is sent
        // in that case.
        String phone = getPhoneInput();
        if (phone == null) {
            return;
        }
        requestSmsCode(phone);
        onWxResult(phone);
    }

    /**
     * Handles the phone-binding reply: status 1 and 2 are shown as network error and timeout, and
     * any other status means a User_loginResult arrived, whose requestSuccess chooses between
     * finishing with the bound user and showing the server message.
     */
    private ResultCallback smsLoginCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int status) {
            dismissWaitingDialog();
            if (status == 1) {
                showToastRes(R.string.network_exception_retry_later);
            } else if (status == 2) {
                showToastRes(R.string.network_timeout);
            } else {
                User_loginResult userInfoResult = (User_loginResult) result;
                if (userInfoResult.requestSuccess()) {
                    showToastRes(R.string.user_bind_success);
                    onBindSuccess(userInfoResult.userInfo);
                } else {
                    showToast(userInfoResult.getMessage());
                }
            }
        }
    };

    private UserBindPhoneRequest smsLoginRequest;

    private void doLogin() {
        String phone = getPhoneInput();
        // Both input checks show a toast themselves before returning null, so these returns need
        // no message of their own.
        if (StringUtils.isEmpty(phone)) {
            return;
        }

        String smsCode = tryLoadData();
        if (StringUtils.isEmpty(smsCode)) {
            return;
        }

        // The launch mode decides whether the code binds the phone or logs in.
        if (fromType == 9 || fromType == 10) {
            bindPhone(phone, smsCode);
        } else {
            loginWithPassword(phone, smsCode);
        }
    }

    private void bindPhone(String phone, String smsCode) {
        // Cancelling first keeps at most one bind request alive; cancelling the waiting dialog
        // cancels the request as well.
        cancelSmsLogin();
        smsLoginRequest = new UserBindPhoneRequest(phone, smsCode, smsLoginCallback);
        smsLoginRequest.start(getContext());
        showWaitingDialog("", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelSmsLogin();
            }
        });
    }

    private void cancelSmsLogin() {
        if (smsLoginRequest != null) {
            smsLoginRequest.cancel();
            smsLoginRequest = null;
        }
    }


    private void requestSmsCode(String phone) {
        // The loading dialog below is opened with request id 2, while onCancel acts only on ids 0
        // and 1.
        cancelSendCode();
        sendCodeRequest = new UserSendSmsRequest(sendCodeCallback, phone, loginType);
        sendCodeRequest.start(activity);
        showLoadingDialog(true, -1, 2);
    }

    private void cancelSendCode() {
        if (sendCodeRequest != null) {
            sendCodeRequest.cancel();
            sendCodeRequest = null;
        }
    }

    /**
     * Handles the phone login reply; on success it starts fetchBindInfo with the user's id and
     * then saves the user and finishes through onLoginSuccess.
     */
    private ResultCallback passwordLoginCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int status) {
            dismissLoadingDialog();
            if (status == 1) {
                String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToast(msg);
            } else if (status == 2) {
                String msg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToast(msg);
            } else {
                User_loginResult userLoginResult = (User_loginResult) result;
                if (userLoginResult.requestSuccess()) {
                    fetchBindInfo(userLoginResult.userInfo.id);
                    new HashMap<String, String>(5).put("login_re", String.valueOf(fromType));
                    onLoginSuccess(userLoginResult.userInfo);
                } else {
                    showToast(userLoginResult.getMessage());
                }
            }
        }
    };

    /**
     * Sends the phone and SMS code as a login; dialog id 0 lets onCancel cancel this request.
     */
    private void loginWithPassword(String phone, String code) {
        cancelPasswordLogin();
        passwordLoginRequest = new UserLoginRequest(passwordLoginCallback, phone, "", code);
        passwordLoginRequest.start(activity);
        showLoadingDialog(true, -1, 0);
    }

    private void cancelPasswordLogin() {
        if (passwordLoginRequest != null) {
            passwordLoginRequest.cancel();
            passwordLoginRequest = null;
        }
    }

    /**
     * Called only from WxAuthReceiver after wxCode is set; the reply goes to preCheckCallback, and
     * dialog id 1 ties cancellation to cancelWechatLogin.
     */
    private void loginWithWechat() {
        cancelWechatLogin();
        wechatLoginRequest = new com.iflytek.uvoice.http.request.user.UserWxLoginRequest(preCheckCallback, wxCode);
        wechatLoginRequest.start(activity);
        showLoadingDialog(true, -1, 1);
    }

    private void cancelWechatLogin() {
        if (wechatLoginRequest != null) {
            wechatLoginRequest.cancel();
            wechatLoginRequest = null;
        }
    }

    /**
     * Starts HMS sign-in. A non-zero retCode or a null account ends with a toast showing the code;
     * otherwise the account's union id, open id, display name and photo URL go to the server, and
     * a non-null userInfo in the reply counts as a successful login.
     */
    private void loginWithHuawei() {
        HMSAgent.Hwid.signIn(true, new SignInHandler() {
            @Override
            public void onResult(int retCode, SignInHuaweiId result) {
                handleSignIn(retCode, (SignInHuaweiId) result);
            }

            public void handleSignIn(int retCode, SignInHuaweiId account) {
                if (retCode != 0 || account == null) {
                    // 存在异常。
                    Toast.makeText(getContext(), "华为登陆失败：" + retCode, Toast.LENGTH_LONG).show();
                    return;
                }
                new UserHuaWeiLoginRequest(account.getUnionId(), account.getOpenId(), account.getDisplayName(), account.getPhotoUrl(), new ResultCallback() {
                    @Override
                    public void onResult(BaseHttpResult result, int requestFailReason) {
                        dismissLoadingDialog();
                        UserHuaWeiLoginRequest.Result retResult = (UserHuaWeiLoginRequest.Result) result;
                        if (retResult.userInfo != null) {
                            onLoginSuccess(retResult.userInfo);
                        } else {
                            showToast(retResult.getMessage());
                        }
                    }
                }).start(activity);
                showLoadingDialog(true, -1, 1);
            }
        });
    }

    public void onWxResult(String code) {
    }

    /**
     * A network error or timeout ends the WeChat flow with a toast and a logged event; any other
     * status, whatever the body says, moves on to the polling check with the same wxCode, leaving
     * the loading dialog open across that handoff.
     */
    private ResultCallback preCheckCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int status) {
            if (status == 1) {
                dismissLoadingDialog();
                String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToast(msg);
                SunflowerHelper.logEventFields(activity, "", "", "2", msg);
            } else if (status == 2) {
                dismissLoadingDialog();
                String msg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToast(msg);
                SunflowerHelper.logEventFields(activity, "", "", "2", msg);
            } else {
                requestWechatCheck();
            }
        }
    };

    /**
     * Each terminal callback dismisses the dialog and stops the check task. Only onFailed reads
     * the result: it is cast to User_loginResult and requestSuccess decides between login and an
     * error toast. onExhausted and onSuccess show a message and log an event.
     */
    private PayRetryTask.PayRetryListener checkCallback = new PayRetryTask.PayRetryListener() {
        @Override
        public void onExhausted(BaseResult result, PayRetryTask task) {
            dismissLoadingDialog();
            cancelWechatCheck();
            String msg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
            showToast(msg);
            SunflowerHelper.logEventFields(activity, "", "", "2", msg);
        }

        @Override
        public void onRetryCount(int count, int delay, PayRetryTask task) {

        }

        @Override
        public void onRetryDelay(int delay, long retryParam, PayRetryTask task) {

        }

        @Override
        public void onSuccess(PayRetryTask task) {
            dismissLoadingDialog();
            cancelWechatCheck();
            String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            showToast(msg);
            SunflowerHelper.logEventFields(activity, "", "", "2", msg);
        }

        @Override
        public void onFailed(BaseResult result, PayRetryTask task) {
            dismissLoadingDialog();
            cancelWechatCheck();
            User_loginResult userLoginResult = (User_loginResult) result;
            if (result.requestSuccess()) {
                onLoginSuccess(userLoginResult.userInfo);
            } else {
                showToast(result.getMessage());
                SunflowerHelper.logEventFields(activity, "", result.status, "1", result.getMessage());
            }
        }
    };

    /**
     * Stops any earlier check task, then starts a UserLoginTask with the WeChat code that reports
     * through checkCallback.
     */
    private void requestWechatCheck() {
        cancelWechatCheck();
        checkRequest = new com.iflytek.uvoice.http.request.user.UserLoginTask(wxCode);
        checkRequest.start(activity, checkCallback);
    }

    private void cancelWechatCheck() {
        if (checkRequest != null) {
            checkRequest.stop();
            checkRequest = null;
        }
    }

    private String getPhoneInput() {
        // Only the length is checked: any trimmed input of exactly 11 characters passes, while
        // "138 0000 0000" stays 13 characters after trim and is rejected.
        String phone = phoneEdit.getText().toString().trim();
        if (phone == null || phone.length() != 11) {
            showToastRes(R.string.please_input_correct_phonenum);
            return null;
        }
        return phone;
    }

    protected String tryLoadData() {
        // Returns the trimmed SMS code, or null after a toast when the field is empty.
        String code = smsCodeEdit.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            showToastRes(R.string.please_input_correct_randomcode);
            return null;
        }
        return code;
    }

    /**
     * Runs on changes to either field: the clear button follows the phone field, and the login
     * button is enabled only while both fields are non-empty.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearPhoneView.setVisibility(phoneEdit.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            if (!phoneEdit.getText().toString().isEmpty() && !smsCodeEdit.getText().toString().isEmpty()) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Saves the user, then asks UVoiceService to refresh extended user info, video and audio synth
     * queries and virtual speakers before returning RESULT_OK and finishing.
     */
    private void onLoginSuccess(UserInfo userInfo) {
        IDataTracker.reportEvent("", null);
        UserSession.getInstance().saveUserInfo(activity, userInfo);
        onUserInfoUpdate(userInfo);

        UVoiceService.requestUserExtInfo(activity);
        UVoiceService.qryVideoSynth(activity);
        UVoiceService.qryAudioSynth(activity);
        UVoiceService.updateVirtualSpeakers(activity);

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void onUserInfoUpdate(UserInfo userInfo) {

    }

    /**
     * A successful send starts the 60-second resend countdown; a server-side failure shows the
     * message and restores the button through stopCountdown.
     */
    private ResultCallback sendCodeCallback = new ResultCallback(){

        @Override
        public void onResult(BaseHttpResult result, int status) {
            dismissLoadingDialog();
            if (status == 1) {
                showToastRes(R.string.network_exception_retry_later);
            } else if (status == 2) {
                showToastRes(R.string.network_timeout);
            } else {
                BaseResult sendSmsResult = (BaseResult) result;
                if (sendSmsResult.requestSuccess()) {
                    showToastRes(R.string.sendsmscode_success);
                    startCountdown();
                } else {
                    showToast(sendSmsResult.getMessage());
                    stopCountdown();
                }
            }
        }
    };

    /**
     * Stops with an install dialog when WeChat is missing or its supported API level is below the
     * required value; otherwise it sends a SendAuth request and registers the receiver that waits
     * for the code broadcast.
     */
    private void startWechatAuth() {
        String appId = activity.getResources().getString(R.string.share_WEIXIN_APP_ID);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            //提醒用户没有按照微信
            WeixinInstallHelper.showWeixinInstallDialog(activity, activity.getString(R.string.share_weixin_uninstall));
            return;
        }
        //判断微信版本是否支持微信登录
        int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion < 570425345) {
            WeixinInstallHelper.showWeixinInstallDialog(activity, activity.getString(R.string.share_weixin_version_limit));
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for user-info authorization, and the WeChat SDK echoes
        // state back in its response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        api.sendReq(req);

        wxReceiver = new WxAuthReceiver();
        IntentFilter intentFilter = new IntentFilter("wx_authorize");
        activity.registerReceiver(wxReceiver, intentFilter);
    }

    /**
     * Prefers agreement_url from the cached app config when it is non-empty, falls back to the
     * protocol_url resource, and lets LinkUtil build the final link for CommonH5Activity.
     */
    private void openUserProtocol() {
        String url;
        AppBaseConfigResult result = CacheForEverHelper.getAppBaseConfig();
        String defUrl = activity.getString(R.string.protocol_url);
        if (result != null && StringUtils.isNotEmpty(result.agreement_url)) {
            url = result.agreement_url;
        } else {
            url = defUrl;
        }
        Intent intent = new Intent(activity, CommonH5Activity.class);
        intent.putExtra("link_url", LinkUtil.buildLinkUrl(url, activity));
        intent.putExtra("title", activity.getString(R.string.user_protocol));
        startActivity(intent);
    }

    @Override
    public void onDialogClick(DialogCallback dialog, int which) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Maps the loading dialog's request id back to its request: 0 is password login and 1 is
        // WeChat login; other ids are ignored.
        int requestId = ((DialogCallback) dialog).getRequestId();
        switch (requestId) {
            case 0:
                cancelPasswordLogin();
                break;
            case 1:
                cancelWechatLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the code field, disables the button and schedules a tick every 1000 ms starting at
     * once. With countdownSeconds at 60, the first tick shows 60 and leaves 59, the 60th tick
     * brings it to 0, and the 61st tick calls stopCountdown.
     */
    private void startCountdown() {
        smsCodeEdit.setText("");
        sendSmsButton.setClickable(false);
        countdownSeconds = 60;
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                onCountdownTick();
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Restores the button and cancels both the task and its Timer; a cancelled Timer cannot be
     * scheduled again, so startCountdown builds a new one each time.
     */
    private void stopCountdown() {
        sendSmsButton.setText("");
        sendSmsButton.setClickable(true);
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    private void onCountdownTick() {
        // Called on the timer thread; the view work is posted to mainHandler so it runs on the UI
        // thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    sendSmsButton.setText(String.format("", String.valueOf(countdownSeconds)));
                    countdownSeconds--;
                } else if (countdownSeconds == 0) {
                    stopCountdown();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelWechatCheck();
        cancelSmsLogin();
        cancelPasswordLogin();
        cancelSendCode();
        cancelWechatLogin();
        if (disposables != null) {
            disposables.dispose();
        }
        cancelBindRequest();

        if (wxReceiver != null) {
            activity.unregisterReceiver(wxReceiver);
        }
        SunflowerHelper.endTimer(activity, "", "");
    }

    /**
     * Finishes the same way as onLoginSuccess, but without the UVoiceService refreshes.
     */
    private void onBindSuccess(UserInfo userInfo) {
        //关联成功，存储返回的用户帐号信息
        UserSession.getInstance().saveUserInfo(activity, userInfo);
        onUserInfoUpdate(userInfo);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    UserUpdateInfoRequest bindRequest;

    /**
     * Sends the value from fetchBindInfo together with the user id through UserUpdateInfoRequest;
     * the reply is ignored.
     */
    private void bindThirdParty(String openId, String token) {
        cancelBindRequest();
        bindRequest = new UserUpdateInfoRequest(openId, 0, token, new ResultCallback() {
            @Override
            public void onResult(BaseHttpResult result, int requestFailReason) {

            }
        });
        bindRequest.start(activity);
    }

    private void cancelBindRequest() {
        if (bindRequest != null) {
            bindRequest.cancel();
            bindRequest = null;
        }
    }

    /**
     * Reads "wx_code" from the "wx_authorize" broadcast; a missing or empty code is ignored, and
     * any other starts WeChat login.
     */
    private class WxAuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                wxCode = intent.getStringExtra("wx_code");
                if (StringUtils.isNotEmpty(wxCode)) {
                    loginWithWechat();
                }
            }
        }
    }

    /**
     * Creates the CompositeDisposable on first use, so onDestroy has something to dispose.
     */
    public void addDisposable(Disposable d) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
            disposables.add(d);
        }
    }

    /**
     * Asks NetIpProvider for a value and passes it to bindThirdParty with the user id; if that
     * fails, the bind still runs with an empty first argument.
     */
    private void fetchBindInfo(final String token) {
        Disposable disposable = NetIpProvider.fetchIp()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String bindKey) throws Exception {
                        bindThirdParty(bindKey, token);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        bindThirdParty("", token);
                    }
                });
        addDisposable(disposable);
    }
}
