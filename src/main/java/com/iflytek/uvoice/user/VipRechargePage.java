/*
 * Shows a VIP recharge order screen, takes payment through WeChat, Alipay or Huawei, and then
 * polls the server until the order settles. A click on the recharge button maps the selected pay
 * type either to the Alipay helper or to a PrepayFlow prepayment, whose listener then launches
 * WeChat or Huawei payment. Each route ends in requestPayOrder, and a successful status reply
 * starts a PayOrderQuery. The status request and the result query share one retryCount and one
 * 2-second delayed retry, and running it out closes the page with RESULT_OK. WeChat outcomes
 * arrive as local broadcasts on a receiver registered in the constructor and unregistered in
 * onDestroyController.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.pay.WxPayHelper;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.ChannelResources;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.AlipayPaymentHelper;
import com.iflytek.uvoice.helper.pay.HuaweiPayHelper;
import com.iflytek.uvoice.helper.pay.PayHelperBase;
import com.iflytek.uvoice.helper.pay.PayOrderQuery;
import com.iflytek.uvoice.helper.pay.PayRetryTask;
import com.iflytek.uvoice.helper.pay.PrepayFlow;
import com.iflytek.uvoice.http.request.pay.Pay_order_prepaymentRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.uvoice.peiyinsoftware.R;

import java.util.HashMap;

/**
 * Controller hosted by an AnimationActivity; one onClick serves the recharge button and both
 * pay-method rows.
 */
public class VipRechargePage extends ActivityController implements View.OnClickListener {
    /**
     * Order created before this page is built; its payOrder supplies id, order_no, order_name and
     * amount to every payment and query call, and createContentView reads it without a null check.
     */
    private Pay_order_genResult payOrderResult;
    private VipPrice vipPrice;
    /**
     * Replaced on every startOrderPay and kept so cancelOrderPay can cancel that flow once its
     * listener has fired.
     */
    private PrepayFlow orderPayHelper;
    /**
     * 支付结果查询任务
     */
    private PayOrderQuery payResultQuery;
    /**
     * Non-null only while registered, so registerReceiver5 never registers twice and
     * unregisterReceiver5 never unregisters a receiver that is not there.
     */
    private RechargeReceiver rechargeReceiver;

    public VipRechargePage(AnimationActivity activity, VipPrice vipPrice, Pay_order_genResult payOrderResult) {
        super(activity);
        this.vipPrice = vipPrice;
        this.payOrderResult = payOrderResult;
        // These WxPayHelper fields are static, so the assignment applies process-wide; the values
        // are the same strings as three of the actions filtered in registerReceiver5 and matched
        // in RechargeReceiver.
        WxPayHelper.CODE_SUCCESS = "recharge_wxpay0";
        WxPayHelper.CODE_FAILURE = "recharge_wxpay-1";
        WxPayHelper.CODE_CANCELLED = "recharge_wxpay-2";
        // Registering here rather than in createContentView means broadcasts are caught from
        // construction until onDestroyController.
        registerReceiver5();
    }

    private TextView rechargeButton;
    private ImageView weixinChosen;
    private ImageView aliChosen;
    private View weixinLayout;
    private View aliLayout;
    /**
     * Selected method as a string code: "2" Alipay, "3" WeChat, "101" Huawei; choosePayType and
     * getStatPayType both key on these values.
     */
    private String payType;

    @Override
    protected View createContentView() {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.vip_recharge_layout, null);
        TextView payNum = (TextView) convertView.findViewById(R.id.pay_num);
        TextView orderNum = (TextView) convertView.findViewById(R.id.order_num);
        TextView remender = (TextView) convertView.findViewById(R.id.remender);
        rechargeButton = (TextView) convertView.findViewById(R.id.rechargebtn);
        weixinChosen = (ImageView) convertView.findViewById(R.id.weixin_chosen);
        aliChosen = (ImageView) convertView.findViewById(R.id.ali_chosen);
        weixinLayout = convertView.findViewById(R.id.weixin_layout);
        aliLayout = convertView.findViewById(R.id.ali_layout);
        // WeChat starts out selected; the branches below override this when the channel is Huawei
        // or WeChat is unavailable.
        weixinChosen.setVisibility(View.VISIBLE);
        aliChosen.setVisibility(View.GONE);
        // On the Huawei channel both rows are hidden and payType is fixed to "101", so the
        // recharge button always routes to startOrderPay(101).
        if (ChannelResources.isHuaweiChannel()) {
            // 华为渠道只使用华为支付
            payType = "101";
            weixinLayout.setVisibility(View.GONE);
            aliLayout.setVisibility(View.GONE);
            rechargeButton.setText(activity.getResources().getString(R.string.recharge_yuan_huawei, vipPrice.getReal_amount()));
        } else {
            // Without WeChat support the page falls back to Alipay and hides the WeChat row and
            // divider; in that case weixinLayout never gets a click listener.
            if (PayOrderPlatformFragment.isWeixinPaySupported(activity)) {
                payType = "3";
                weixinLayout.setOnClickListener(this);
            } else {
                payType = "" + 2;
                aliChosen.setVisibility(View.VISIBLE);
                weixinLayout.setVisibility(View.GONE);
                View divider = convertView.findViewById(R.id.divider);
                divider.setVisibility(View.GONE);
            }
            rechargeButton.setText(activity.getResources().getString(R.string.recharge_yuan, vipPrice.getReal_amount()));
        }
        // aliLayout gets its listener in every branch, including the Huawei one where the row is
        // hidden.
        aliLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        String realAmount = vipPrice.getReal_amount();
        if (StringUtils.isNotEmpty(realAmount)) {
            String text = String.format("", realAmount);
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new AbsoluteSizeSpan(16, true), realAmount.length(), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            payNum.setText(ss);
        }
        // Order number and name come straight from payOrderResult.payOrder, so that object must be
        // non-null when the view is built.
        orderNum.setText(activity.getResources().getString(R.string.pay_ordernum, payOrderResult.payOrder.order_no));
        String youpay = activity.getResources().getString(R.string.you_pay, payOrderResult.payOrder.order_name);
        String youpay2 = activity.getResources().getString(R.string.you_pay2, vipPrice.getVip_desc());
        SpannableString ss = new SpannableString(youpay + youpay2);
        // Only the second part, from youpay.length() to the end, is coloured; for example, lengths
        // 6 and 10 colour characters 6 up to 16.
        ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.pay_tips_color)), youpay.length(), youpay.length() + youpay2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        remender.setText(ss);
        return convertView;
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent in this process through that manager
     * reach the receiver.
     */
    private void registerReceiver5() {
        if (rechargeReceiver == null) {
            rechargeReceiver = new RechargeReceiver();
            IntentFilter filter = new IntentFilter();

            filter.addAction("recharge_wxpay0");
            filter.addAction("recharge_wxpay-1");
            filter.addAction("recharge_wxpay-2");
            filter.addAction("reqcoins_success");
            LocalBroadcastManager.getInstance(activity).registerReceiver(rechargeReceiver, filter);
        }
    }

    private void unregisterReceiver5() {
        if (rechargeReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(rechargeReceiver);
            rechargeReceiver = null;
        }
    }

    @Override
    public void onDestroyController() {
        super.onDestroyController();
        // After this call, later WeChat result broadcasts are no longer delivered to this page.
        unregisterReceiver5();
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.pay_order);
    }

    @Override
    public void onClick(View v) {
        // Login is checked on every click. A user who is not logged in is sent to LoginActivity
        // (request code 3 for the button), and no payment starts.
        if (v == rechargeButton) {
            if (UserSession.getInstance().isLoggedIn()) {
                choosePayType(payType);
                IDataTracker.reportEvent("", null);
            } else {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivityForResultWithAnim(intent, 3, R.anim.push_left_in, R.anim.push_right_out);
            }
        } else if (v == weixinLayout) {
            if (!UserSession.getInstance().isLoggedIn()) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivityDefaultAnim(intent);
            } else {
                // Only the selection changes here; payment starts when the recharge button is
                // pressed.
                payType = "3";
                weixinChosen.setVisibility(View.VISIBLE);
                aliChosen.setVisibility(View.GONE);
            }
        } else if (v == aliLayout) {
            if (!UserSession.getInstance().isLoggedIn()) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivityDefaultAnim(intent);
            } else {
                payType = "" + 2;
                aliChosen.setVisibility(View.VISIBLE);
                weixinChosen.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDialogButtonClick(DialogCallback sender, int which) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Takes the numeric server code (2 for WeChat, 101 for Huawei), not the payType string, and
     * returns silently when there is no order. The dialog shown after startPrepay is dismissed by
     * either payOrderCallback method.
     */
    private void startOrderPay(int payType) {
        if (payOrderResult == null || payOrderResult.payOrder == null) {
            return;
        }
        orderPayHelper = new PrepayFlow();
        orderPayHelper.startPrepay(activity, payOrderResult.payOrder.id, payType, 2, payOrderCallback);
        showDialog(-1, false, 1);
    }

    private void cancelOrderPay() {
        if (orderPayHelper != null) {
            orderPayHelper.cancel();
        }
    }

    /**
     * Maps in two steps: the string code becomes an index, then the index picks the route. "2"
     * goes straight to Alipay, "3" becomes prepayment code 2, and "101" stays 101; any other value
     * does nothing.
     */
    public void choosePayType(String value) {
        int type = -1;
        switch (value) {
            case "2":
                type = 0;
                break;
            case "3":
                type = 1;
                break;
            case "101":
                type = 2;
                break;
            default:
                break;
        }
        switch (type) {
            case 0:
                payWithAlipay();
                break;

            case 1:
                startOrderPay(2);
                break;
            case 2:
                startOrderPay(101);
                break;
            default:
                break;
        }
    }

    /**
     * 使用支付宝进行支付
     */
    private void payWithAlipay() {
        // 创建支付宝支付帮助类，执行支付
        AlipayPaymentHelper alipayHelper = new AlipayPaymentHelper();
        // Alipay bypasses PrepayFlow; its progress comes back through alipayCallback, whose
        // onStarted begins the order-status query.
        alipayHelper.startPayment(activity, payOrderResult.payOrder.order_name, payOrderResult.payOrder.order_name, payOrderResult.payOrder.order_no,
                2, payOrderResult.payOrder.id, alipayCallback, true);
    }

    /**
     * 调用微信支付
     */
    private void startWeixinPay(App_weixin_pry_infoResult result) {
        // A missing or invalid prepayment result just returns, and onPrepaySuccess has already
        // dismissed its own dialog.
        if (result == null || !result.isValid()) {
            return;
        }
        // 解析结果，获取微信支付必要参数
        AppWeiXinPayInfo payInfo = result.appWeiXinPayInfo;

        // 发起微信支付请求
        WxPayHelper wxPayHelper = new WxPayHelper();
        int errorCode = wxPayHelper.sendWxPayRequest(activity, payInfo.app_id, payInfo.partner_id, payInfo.prepay_id, payInfo.nonce,
                payInfo.timestamp, payInfo.package_string, payInfo.signature);
        // Only codes 0 and 1 are handled: 0 shows the WeChat-not-installed dialog, and 1 shows the
        // waiting dialog with query code 2. Any other code shows nothing.
        if (errorCode == 0) {
            // 显示微信未安装的提示
            PayOrderPlatformFragment.showWeixinUninstallDialog(activity, activity.getString(R.string.share_weixin_uninstall));
        } else if (errorCode == 1) {
            // 显示微信支付消息处理对话框
            showPayWaitingDialog(2);
        }
    }

    /**
     * Each event carries the request name plus the statistics pay type from getStatPayType.
     */
    private void trackPayEvent(String reqName, String requestStatus, String requestCode, String description) {
        HashMap<String, String> logFieldsMap = new HashMap<String, String>();
        logFieldsMap.put("req_name", reqName);
        logFieldsMap.put("", getStatPayType());

        SunflowerHelper.logEventFieldsMap(activity, "", requestStatus, requestCode, description, logFieldsMap);
    }

    /**
     * Turns payType into the statistics code by swapping "2" and "3": Alipay "2" reports "3" and
     * WeChat "3" reports "2". "1" stays the same, and anything else, such as "101", passes through
     * unchanged.
     */
    private String getStatPayType() {
        String type = payType;
        switch (payType) {
            case "1":
                type = "1";
                break;
            case "2":
                type = "3";
                break;
            case "3":
                type = "2";
                break;
            default:
                break;
        }
        return type;
    }

    /* 以下是订单支付接口相关的代码 */
    /**
     * 最后一次支付时使用的支付方式<br/>
     * 用于重试查询时使用
     */
    private int pendingPayType;
    /**
     * 订单信息查询接口请求任务
     */
    private PayOrderQryMessageRequest payOrderRequest;
    /**
     * 订单信息查询接口重试次数
     */
    private int retryCount = 5;

    /**
     * Both outcomes dismiss the dialog opened by startOrderPay. On success the flow is cancelled
     * through cancelOrderPay, and then the response's runtime type picks WeChat or Huawei.
     */
    private PrepayFlow.PrepayListener payOrderCallback = new PrepayFlow.PrepayListener() {

        @Override
        public void onPrepaySuccess(BaseResult response) {
            dismissDialog();
            cancelOrderPay();
            if (response instanceof App_weixin_pry_infoResult) {
                // 微信支付
                startWeixinPay((App_weixin_pry_infoResult) response);
            } else if (response instanceof Pay_order_prepaymentRequest.Result) {
                // 华为支付
                HuaweiPayHelper.startHuaweiPay(payOrderResult.payOrder.order_no, payOrderResult.payOrder.order_name, "", payOrderResult.payOrder.getPay_amount(),
                        ((Pay_order_prepaymentRequest.Result) response).callback_url, new HuaweiPayHelper.HuaweiPayCallback() {

                            @Override
                            public void onSuccess() {
                                // Huawei success feeds into the same order-status query with code
                                // 101; a Huawei error only shows a toast.
                                requestPayOrder(101);
                            }

                            @Override
                            public void onError(String error) {
                                showToastRes(R.string.pay_error);
                            }
                        });
            }
        }

        @Override
        public void onPrepayError(int errorType, String errorCode, BaseResult response, String errorDesc) {
            dismissDialog();
            showToast(errorDesc);
        }
    };

    /**
     * 请求订单状态
     *
     * @param payType 支付方式
     */
    private void requestPayOrder(int payType) {
        // Stored so the delayed re-send in retryPayOrderQuery uses the same pay code. retryCount
        // is not reset here: the Alipay and WeChat-broadcast paths set it to 5 before calling.
        pendingPayType = payType;
        IDataTracker.reportEvent("", null);
        payOrderRequest = new PayOrderQryMessageRequest(payQueryCallback, payOrderResult.payOrder.order_no, payType, 2);
        payOrderRequest.start(activity);

        showDialog(-1, false, 1);
    }

    private ResultCallback payQueryCallback = new ResultCallback() {

        @Override
        public void onResult(BaseHttpResult httpResult, int errorType) {
            // errorType 1 and 2 are network failure and timeout; both retry and log code "2". Any
            // other value is cast and treated as a server reply.
            if (errorType == 1) {
                // 网络访问异常
                retryPayOrderQuery();
                trackPayEvent("pay_order_qry_message", "",
                        "2", UVoiceApplication.getInstance().getString(
                                R.string.network_exception_retry_later));
            } else if (errorType == 2) {
                // 网络访问超时
                retryPayOrderQuery();
                trackPayEvent("pay_order_qry_message", "",
                        "2", UVoiceApplication.getInstance().getString(R.string.network_timeout));
            } else {
                BaseResult result = (BaseResult) httpResult;
                // A successful reply resets retryCount to 5 before polling for the result, so the
                // result-query retries get a fresh budget. A failed reply retries and logs the
                // server status and message.
                if (result.requestSuccess()) {
                    // 查询成功，重置网络重试次数
                    retryCount = 5;
                    // 查询订单的支付结果
                    startPayResultQuery();
                } else {
                    // 请求订单状态接口失败，重试
                    retryPayOrderQuery();
                    trackPayEvent("pay_order_qry_message", result.status, "1", result.getMessage());
                }
            }
        }

    };

    /**
     * retryCount is decremented before the test. Starting from 5, there are four delayed re-sends
     * (at counts 4, 3, 2 and 1), and the next failure reaches 0 and exits. Each re-send is posted
     * 2000 ms later on messageHandler.
     */
    private void retryPayOrderQuery() {
        // 如果网络重试次数未达到，则继续重试
        if (--retryCount > 0) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPayOrder(pendingPayType);
                }
            }, 2000L);
        } else {
            // 重试次数用尽，退出支付
            exitPayPage();
        }
    }

    /**
     * Reached only when retries run out. It still returns RESULT_OK, the same result code that
     * onFailed sets.
     */
    private void exitPayPage() {
        // 结束等待&结束支付
        dismissDialog();

        // 放弃支付提示
        ToastUtil.showToast(activity, "");
        // 返回结果
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /* 以下是支付结果查询相关代码 */

    private void startPayResultQuery() {
        // Stopping first keeps only one PayOrderQuery live, and the listener compares against
        // payResultQuery.
        if (payOrderResult != null) {
            // 先停止，再启动，进行初始化
            stopPayResultQuery();

            // 查询订单的支付结果
            payResultQuery = new PayOrderQuery();
            // The result query is keyed on the order id, while the status request uses order_no.
            payResultQuery.orderId = payOrderResult.payOrder.id;
            payResultQuery.start(activity, payResultCallback);
        }
    }

    private void stopPayResultQuery() {
        // 取消定时订单查询
        if (payResultQuery != null) {
            payResultQuery.stop();
            payResultQuery = null;
        }
    }

    /**
     * onSuccess and onExhausted both stop the current query and schedule a new one through
     * retryPayResultQuery, drawing on the shared retryCount; only onFailed closes the page
     * directly.
     */
    private PayRetryTask.PayRetryListener payResultCallback = new PayRetryTask.PayRetryListener() {
        @Override
        public void onRetryCount(int currentCount, int totalCount, PayRetryTask retryTask) {

        }

        @Override
        public void onRetryDelay(int currentCount, long delay, PayRetryTask retryTask) {

        }

        @Override
        public void onSuccess(PayRetryTask retryTask) {
            // The identity check drops callbacks from a query that has already been stopped or
            // replaced.
            if (retryTask == payResultQuery) {
                stopPayResultQuery();
                retryPayResultQuery();
            }
        }

        @Override
        public void onExhausted(BaseResult response, PayRetryTask retryTask) {
            if (retryTask == payResultQuery) {
                stopPayResultQuery();
                retryPayResultQuery();
            }
        }

        @Override
        public void onFailed(BaseResult response, PayRetryTask retryTask) {
            if (retryTask == payResultQuery) {
                dismissDialog();
                stopPayResultQuery();
                // Closes with RESULT_OK after dismissing the dialog and stopping the query.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    };

    /**
     * Uses the same budget arithmetic as retryPayOrderQuery. After the reset to 5 on a successful
     * status reply, up to four more queries start 2000 ms apart, and then exitPayPage runs.
     */
    private void retryPayResultQuery() {
        // 如果网络重试次数未达到，则继续重试
        if (--retryCount > 0) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPayResultQuery();
                }
            }, 2000L);
        } else {
            // 重试次数用尽，退出支付
            exitPayPage();
        }
    }

    /* 以下是支付宝客户端反馈的支付处理消息 */

    private PayHelperBase.PayListener alipayCallback = new PayHelperBase.PayListener() {
        @Override
        public void onStarted() {
            // 启动"订单状态更新"的查询
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 重置网络重试次数
                    retryCount = 5;
                    // Alipay queries the order status with code 1.
                    requestPayOrder(1);
                }
            });

        }

        @Override
        public void onResult(int errorType, BaseResult response) {
            // Every result shows the pay-error toast first; the branches only choose what gets
            // logged. -1 logs a generic failure, 1 and 2 log a network failure or timeout, and
            // other types log the server status only when a response exists.
            showToastRes(R.string.pay_error);
            if (errorType == -1) {
                trackPayEvent("", "", "2", "");
            } else if (errorType == 1) {
                // 网络访问异常
                trackPayEvent("app_alipay_no", "",
                        "2", UVoiceApplication.getInstance().getString(
                                R.string.network_exception_retry_later));
            } else if (errorType == 2) {
                // 网络访问超时
                trackPayEvent("app_alipay_no", "",
                        "2", UVoiceApplication.getInstance().getString(R.string.network_timeout));
            } else if (response != null) {
                trackPayEvent("app_alipay_no", response.status, "1", response.getMessage());
            }
        }

        @Override
        public void onVerifyRequired() {
            // 提示支付取消
            showToastRes(R.string.pay_cancel);
        }

        @Override
        public void onCompleted() {
        }
    };

    private class RechargeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Success dismisses the waiting dialog, resets retryCount to 5 and queries with code
            // 2; failure and cancel only dismiss, toast and log.
            if (intent != null) {
                String action = intent.getAction();
                if ("recharge_wxpay0".equals(action)) {
                    dismissPayWaitingDialog();
                    // 重置网络重试次数
                    retryCount = 5;
                    requestPayOrder(2);
                } else if ("recharge_wxpay-1".equals(action)) {
                    dismissPayWaitingDialog();
                    showToastRes(R.string.pay_error);
                    trackPayEvent("", "", "2", "");
                } else if ("recharge_wxpay-2".equals(action)) {
                    dismissPayWaitingDialog();
                    showToastRes(R.string.pay_cancel);
                    trackPayEvent("", "", "2", "用户取消支付");
                }
            }
        }

    }

    /**
     * 调起微信支付，微信支付处理消息对话框
     */
    private ConfirmDialog waitingDialog;

    /**
     * 显示微信支付消息处理对话框<br/>
     * 对话框会一直显示，直到收到微信支付结果广播
     */
    private void showPayWaitingDialog(final int payType) {
        // Confirm reruns requestPayOrder with the captured code without resetting retryCount; here
        // the dialog is dismissed only through dismissPayWaitingDialog.
        waitingDialog = new ConfirmDialog(activity, "系统正在耐心等待您的支付结果...", null, "", "", false);
        waitingDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // 点击确认，请求订单状态
                requestPayOrder(payType);
            }

            @Override
            public void onCancel() {
            }
        });
        waitingDialog.show();
    }

    /**
     * Clears the field so a later broadcast does not dismiss the same dialog again.
     */
    private void dismissPayWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }
}
