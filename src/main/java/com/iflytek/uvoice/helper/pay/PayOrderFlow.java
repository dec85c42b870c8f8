/*
 * Drives one payment of a generated order along one of three routes, chosen by the payType string
 * passed to startPay: "1" sends a coins confirm request, "2" hands the order to OtherPayHelper,
 * and "3" runs a PrepayFlow and then launches Weixin pay from its result. The other-pay success
 * callback, the Weixin success broadcast and the waiting dialog's confirm button all lead to
 * startCoinsConfirm, and once that request succeeds a PayOrderQuery polls the order status. HTTP
 * results come in through onResult and polling results through the PayRetryListener methods, and
 * each is matched against the request or task currently held in a field. Outcomes go to the
 * PayFlowListener, while failed confirm or poll steps open a retry dialog instead.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.pay.WxPayHelper;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.ToastDialogHelper;
import com.iflytek.uvoice.http.request.pay.Pay_order_prepaymentRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderCoinsConfirmRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.uvoice.peiyinsoftware.R;

public class PayOrderFlow extends ToastDialogHelper implements ResultCallback,
		PayRetryTask.PayRetryListener, PrepayFlow.PrepayListener {

	/**
	 * May be null; every call made on it below is guarded by a null check.
	 */
	private PayFlowListener listener;

	/**
	 * Non-null only while registered, so the register and unregister methods can each be called
	 * again without registering twice or unregistering twice.
	 */
	private ActionReceiver receiver;

	/**
	 * Kept so the broadcast receiver can dismiss the Weixin waiting dialog when a result action
	 * arrives.
	 */
	private ConfirmDialog confirmDialog;

	private PrepayFlow prepayFlow;

	/**
	 * Stored by startPay and passed back unchanged to onPaySuccess when status polling finds the
	 * order paid.
	 */
	private String payType;
	private Pay_order_genResult payOrderResult;
	/**
	 * When true, startPayDetailQuery and startPrepay show loading right away; it is also passed on
	 * to OtherPayHelper.
	 */
	private boolean autoPoll;

	/**
	 * onResult sends a result to handleCoinsResult only when its request is this exact object.
	 */
	private PayOrderCoinsConfirmRequest detailRequest;
	/**
	 * The PayRetryListener callbacks act only when the calling task is this object, so callbacks
	 * from stopped tasks are ignored.
	 */
	private PayOrderQuery queryTask;

	/**
	 * Set by startCoinsConfirm; onResult sends results of this request to handleConfirmResult.
	 */
	private PayOrderQryMessageRequest coinsConfirmRequest;

	/**
	 * Pair with unregisterReceiver3 so the receiver does not outlive the flow.
	 */
	public void registerReceiver3() {
		if (receiver == null) {
			receiver = new ActionReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("consume_wxpay0");
			filter.addAction("consume_wxpay-1");
			filter.addAction("consume_wxpay-2");
			LocalBroadcastManager.getInstance(context).registerReceiver(
					receiver, filter);
		}
	}

	public void unregisterReceiver3() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					receiver);
			receiver = null;
		}
	}

	/**
	 * Sets WxPayHelper's static result codes to the same three action strings that ActionReceiver
	 * filters on; because the fields are static, the values hold for the whole process.
	 */
	public void setActionNames() {
		WxPayHelper.CODE_SUCCESS = "consume_wxpay0";
		WxPayHelper.CODE_FAILURE = "consume_wxpay-1";
		WxPayHelper.CODE_CANCELLED = "consume_wxpay-2";
	}

	private class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// A success action moves on to the confirm step with pay type 2, the same value
				// the Weixin waiting dialog uses.
				if ("consume_wxpay0".equals(action)) {
					dismissWaitingDialog();
					startCoinsConfirm(2);
				} else if ("consume_wxpay-1".equals(action)) {
					dismissWaitingDialog();
					showToast(R.string.pay_error);
				} else if ("consume_wxpay-2".equals(action)) {
					dismissWaitingDialog();
					showToast(R.string.pay_cancel);
				}
			}
		}
	}

	public PayOrderFlow(Context context, PayFlowListener listener) {
		super(context);
		this.listener = listener;
	}

	public void startPay(String payType, Pay_order_genResult payOrderResult,
			boolean autoPoll) {
		this.payType = payType;
		this.payOrderResult = payOrderResult;
		this.autoPoll = autoPoll;
		// Any payType other than "1", "2" or "3" only stores the arguments and starts nothing.
		if ("1".equals(payType)) {
			startPayDetailQuery();// Coins
		} else if ("2".equals(payType)) {
			startOtherPay();
		} else if ("3".equals(payType)) {
			startPrepay(2);// WEIXIN
		}
	}

	/**
	 * 金币支付确认
	 */
	private void startPayDetailQuery() {
		// Without an order there is nothing to confirm, and the listener is not called.
		if (payOrderResult == null || payOrderResult.payOrder == null) {
			return;
		}
		// Cancelling the earlier request keeps only one in flight, and the identity check in
		// onResult drops any late result from it.
		cancelOrderRequest();
		detailRequest = new PayOrderCoinsConfirmRequest(this,
				payOrderResult.payOrder.id);
		detailRequest.start(context);
		if (autoPoll) {
			showLoading();
		}
	}

	private void cancelOrderRequest() {
		if (detailRequest != null) {
			detailRequest.cancel();
			detailRequest = null;
		}
	}

	/**
	 * Error types 1 (failure) and 2 (timeout) report failure with a network toast before the
	 * result is cast. Only a result whose request succeeded and whose order reports paySuccess
	 * counts as paid, and it is reported as pay type "1". Any other server answer shows the
	 * server's own message.
	 */
	private void handleCoinsResult(BaseHttpResult wrappedResult, int errorType) {
		cancelOrderRequest();
		dismissLoading();
		if (errorType == 1)// FAILD
		{
			if (listener != null) {
				listener.onPayFailed();
			}
			showToast(R.string.network_exception_retry_later);
			return;
		} else if (errorType == 2)// TIMEOUT
		{
			if (listener != null) {
				listener.onPayFailed();
			}
			showToast(R.string.network_timeout);
			return;
		}
		Pay_order_coins_confirmResult result = (Pay_order_coins_confirmResult) wrappedResult;
		if (result.requestSuccess() && result.payOrder != null
				&& result.payOrder.paySuccess()) {
			UVoiceService.requestUserExtInfo(context);
			if (listener != null) {
				listener.onPaySuccess("1");
			}
		} else {
			if (listener != null) {
				listener.onPayFailed();
			}
			showToastText(result.getMessage());
		}
	}

	// Coins end

	/** 获取预支付信息 **/
	private void startPrepay(int appType) {
		if (payOrderResult == null || payOrderResult.payOrder == null) {
			return;
		}
		// A new PrepayFlow is made for each call, and its arguments are payType = this method's
		// appType and appType = 2. With the 2 passed from startPay, PrepayFlow fetches Weixin pay
		// info before calling back.
		prepayFlow = new PrepayFlow();
		prepayFlow.startPrepay(context, payOrderResult.payOrder.id,
				appType, 2, this);
		if (autoPoll) {
			showLoading();
		}
	}

	/**
	 * Stops the prepay request and the Weixin query but keeps the object.
	 */
	private void cancelPrepay() {
		if (prepayFlow != null) {
			prepayFlow.cancel();
		}
	}

	/**
	 * Network errors, timeouts and server refusals all end here: loading is hidden, PrepayFlow's
	 * chosen message is shown and the listener gets a failure.
	 */
	@Override
	public void onPrepayError(int errorType, String lastRequestTag,
			BaseResult errorResult, String message) {
		dismissLoading();
		showToastText(message);
		if (listener != null) {
			listener.onPayFailed();
		}
		return;
	}

	/**
	 * Cancelling stops anything PrepayFlow still has running. A Weixin result launches Weixin pay
	 * and then reports the pay as started, whatever the launch returned.
	 */
	@Override
	public void onPrepaySuccess(BaseResult prepayResult) {
		dismissLoading();
		cancelPrepay();
		if (prepayResult instanceof App_weixin_pry_infoResult) // 微信
		{
			invokeWeixinPay((App_weixin_pry_infoResult) prepayResult);
			if (listener != null) {
				listener.onWeixinPayStarted();
			}
		} else if (prepayResult instanceof Pay_order_prepaymentRequest.Result) {
			// no further handling for this result type
		}
	}

	/**
	 * Retry progress from the status poll is not shown.
	 */
	@Override
	public void onRetryCount(int count, int maxRetryCount,
			PayRetryTask callbackTask) {

	}

	@Override
	public void onRetryDelay(int count, long delay, PayRetryTask callbackTask) {

	}

	/**
	 * When the current status poll calls here, polling stops and a retry dialog offers to query
	 * the status again.
	 */
	@Override
	public void onSuccess(PayRetryTask callbackTask) {
		if (callbackTask == queryTask) {
			dismissLoading();
			cancelDetailQuery();
			showRetryDialog(false);
		}
	}

	/**
	 * Handled the same way as onSuccess: stop the poll and offer to query again.
	 */
	@Override
	public void onExhausted(BaseResult errorResult, PayRetryTask callbackTask) {
		if (callbackTask == queryTask) {
			dismissLoading();
			cancelDetailQuery();
			showRetryDialog(false);
		}
	}

	/**
	 * PayOrderQuery calls this when the order status shows paid, so the listener gets success with
	 * the payType string from startPay, for example "2" on the other-pay route.
	 */
	@Override
	public void onFailed(BaseResult successResult, PayRetryTask callbackTask) {
		if (callbackTask == queryTask) {
			dismissLoading();
			cancelDetailQuery();
			if (listener != null) {
				listener.onPaySuccess(payType);
			}
		}
	}

	/**
	 * Outcomes of a startPay run; onPaySuccess receives "1" from the coins route or the stored
	 * payType after polling.
	 */
	public interface PayFlowListener {
		// 支付成功
		void onPaySuccess(String payType);

		// 支付处理中
		void onPayProcessing();

		// 支付失败
		void onPayFailed();

		// 唤起支付，微信支付生成预支付对象。
		void onWeixinPayStarted();
	}

	/*** 请求结果回调 ***/
	@Override
	public void onResult(BaseHttpResult result, int errorType) {
		// Comparing request identity drops results from requests that were cancelled or replaced.
		if (result.getHttpRequest() == detailRequest) {
			handleCoinsResult(result, errorType);
		} else if (result.getHttpRequest() == coinsConfirmRequest) {
			handleConfirmResult(result, errorType);
		}
	}

	/** 自动发起微信支付 ***/
	private void invokeWeixinPay(App_weixin_pry_infoResult result) {
		// An invalid pay info result launches nothing and shows no dialog.
		if (result == null || !result.isValid()) {
			return;
		}
		AppWeiXinPayInfo appWeiXinPayInfo = result.appWeiXinPayInfo;
		WxPayHelper wxPayHelper = new WxPayHelper();
		int checkResult = wxPayHelper.sendWxPayRequest(context,
				appWeiXinPayInfo.app_id, appWeiXinPayInfo.partner_id,
				appWeiXinPayInfo.prepay_id, appWeiXinPayInfo.nonce,
				appWeiXinPayInfo.timestamp, appWeiXinPayInfo.package_string,
				appWeiXinPayInfo.signature);
		// A return of 1 shows the waiting dialog, whose confirm button starts the confirm step
		// with pay type 2. Return values other than 0 and 1 do nothing.
		switch (checkResult) {
		case 0:// 判断未安装微信
			PayOrderPlatformFragment.showWeixinUninstallDialog(context,
					context.getString(R.string.share_weixin_uninstall));
			break;
		case 1:
			showWaitingDialog(2);
			break;
		}

	}

	private void startOtherPay() {
		// The context is cast to Activity, so this route needs an Activity context. The helper
		// receives the order name twice, the order number, the fixed value 2 and the order id.
		new OtherPayHelper().pay((Activity) context,
				payOrderResult.payOrder.order_name,
				payOrderResult.payOrder.order_name,
				payOrderResult.payOrder.order_no, 2,
				payOrderResult.payOrder.id,
				new OtherPayBase.PayResultListener() {
					@Override
					public void onPaySuccess() {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								startCoinsConfirm(1);
							}
						});
					}

					@Override
					public void onPayProcessing() {
						if (listener != null) {
							listener.onPayProcessing();
						}
					}

					@Override
					public void onPayError(int errorType, BaseResult result) {
						if (listener != null) {
							listener.onPayFailed();
						}
						showToast(R.string.pay_error);
					}

					@Override
					public void onPayCancel() {
						// Cancelling shows a toast but does not notify the listener.
						showToast(R.string.pay_cancel);
					}
				}, autoPoll);
	}

	/** 戴三支付显示loading ***/
	private void showWaitingDialog(int appType) {
		confirmDialog = new ConfirmDialog(context, "系统正在耐心等待您的支付结果...",
				null, "已完成支付", "未完成", false);
		// The negative button does nothing, so the flow moves on only when confirm is pressed or a
		// Weixin result broadcast arrives.
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onConfirm() {
				startCoinsConfirm(appType);
			}
		});
		confirmDialog.show();
	}

	private void dismissWaitingDialog() {
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	/** 戴三支付后完成交易 ***/
	private int selectedPayType;

	private void startCoinsConfirm(int selectedPayType) {
		this.selectedPayType = selectedPayType;
		coinsConfirmRequest = new PayOrderQryMessageRequest(this,
				payOrderResult.payOrder.order_no, selectedPayType, 2);
		coinsConfirmRequest.start(context);
		// Loading stays visible until the confirm fails or the status poll that follows it
		// finishes.
		showLoading();
	}

	/**
	 * Failure, timeout and server refusal all take one path: hide loading and offer to resend the
	 * confirm. On success, loading stays visible while startDetailQuery polls the order status.
	 */
	private void handleConfirmResult(BaseHttpResult result, int errorType) {
		if (errorType == 1)// FAILD
		{
			dismissLoading();
			showRetryDialog(true);
		} else if (errorType == 2)// TIMEOUT
		{
			dismissLoading();
			showRetryDialog(true);
		} else {
			BaseResult result2 = (BaseResult) result;
			if (result2.requestSuccess()) {
				startDetailQuery();
			} else {
				dismissLoading();
				showRetryDialog(true);
			}
		}

	}

	/**
	 * retryConfirmed chooses what the confirm button repeats. True resends the confirm request,
	 * which shows loading itself. False restarts status polling, which does not, so showLoading is
	 * called explicitly. Cancelling leaves the flow stopped with no listener callback.
	 */
	private void showRetryDialog(final boolean retryConfirmed) {
		ConfirmDialog dialog = new ConfirmDialog(context,
				context.getString(R.string.query_orderstatus_failed_tips),
				null, false);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				if (retryConfirmed) {
					startCoinsConfirm(selectedPayType);
				} else {
					startDetailQuery();
					showLoading();
				}
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
	}

	/** 请求订单支付状态 ***/
	private void startDetailQuery() {
		if (payOrderResult == null) {
			return;
		}
		// Stopping the old poll first means the identity checks in the PayRetryListener methods
		// accept only the new task.
		cancelDetailQuery();
		queryTask = new PayOrderQuery();
		queryTask.orderId = payOrderResult.payOrder.id;
		queryTask.start(context, this);
	}

	private void cancelDetailQuery() {
		if (queryTask != null) {
			queryTask.stop();
			queryTask = null;
		}
	}
}
