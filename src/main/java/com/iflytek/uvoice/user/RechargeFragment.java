/*
 * Shows recharge packages, creates a recharge order for the chosen package and platform, runs the
 * payment, then confirms it with the server before crediting the balance. A template list request
 * fills the grid. Tapping recharge opens PayPlatformDialog, or on the Huawei channel goes straight
 * to onPayConfirm, which maps the platform code to a pay type and requests an order. onResult
 * routes each HTTP reply by comparing it with the request fields, so only the latest request of
 * each kind is acted on. After payment, queryOrderStatus sends a query and a RechargeOrderQuery
 * retry task settles the outcome. A local broadcast receiver, registered in the constructor and
 * removed in onDestroyController, feeds WeChat results and balance refreshes back in.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.common.util.DeviceUtils;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.pay.WxPayHelper;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.ChannelResources;
import com.iflytek.uvoice.helper.pay.AlipayPaymentHelper;
import com.iflytek.uvoice.helper.pay.HuaweiPayHelper;
import com.iflytek.uvoice.helper.pay.PayHelperBase;
import com.iflytek.uvoice.helper.pay.PayRetryTask;
import com.iflytek.uvoice.helper.pay.PrepayFlow;
import com.iflytek.uvoice.helper.pay.RechargeOrderQuery;
import com.iflytek.uvoice.http.request.pay.Pay_order_prepaymentRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.request.pay.RechargeOrderGenRequest;
import com.iflytek.uvoice.http.request.pay.RechargeTemplateListRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.adapter.RechargeTemplateAdapter;
import com.uvoice.peiyinsoftware.R;

public class RechargeFragment extends ActivityController implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResultCallback, PayRetryTask.PayRetryListener,
		PrepayFlow.PrepayListener, PayPlatformDialog.OnPayConfirmListener {

	private GridView templateGrid;

	private RechargeTemplateAdapter templateAdapter;

	/**
	 * Holds the last non-empty template list. While it is null or empty, load failures show the
	 * empty view instead of keeping the grid.
	 */
	private Recharge_template_listResult templateList;

	/**
	 * Null until a grid item is tapped. startRecharge refuses to go on without it, and the coins
	 * credited on completion are read from it.
	 */
	private RechargeTemplate selectedTemplate;

	private View rechargeButton;

	private View rechargeTips;

	// <request and response
	private RechargeTemplateListRequest templateRequest;

	private RechargeOrderGenRequest orderRequest;

	/**
	 * Holds the last order reply that succeeded with a non-null rechargeOrder. Payment, the status
	 * query and the checker all read its id or recharge number.
	 */
	private Recharge_order_genResult order;

	private View balanceLayout;

	private TextView balanceText;

	private PayOrderQryMessageRequest queryRequest;

	private PayResultReceiver receiver;

	private PayPlatformDialog payDialog;

	private ConfirmDialog waitingDialog;

	private ViewStub emptyViewStub;

	private View emptyView;

	private TextView emptyText;

	private PrepayFlow payHelper;

	/**
	 * Pay type of the latest status query, kept so the retry dialog can re-send the same query.
	 */
	private int payType;

	/**
	 * At most one status checker runs at a time, because releaseOrderQuery stops and clears it
	 * before a new one starts and on destroy.
	 */
	private RechargeOrderQuery orderStatusChecker;

	/**
	 * When true, the balance and tips are hidden, and a completed recharge closes the host
	 * activity with RESULT_OK.
	 */
	private boolean hideActions;

	public RechargeFragment(AnimationActivity activity, boolean hideActions) {
		super(activity);

		this.hideActions = hideActions;
		// These codes equal the action names registerPayReceiver listens for, so both places must
		// change together.
		WxPayHelper.CODE_SUCCESS = "recharge_wxpay0";
		WxPayHelper.CODE_FAILURE = "recharge_wxpay-1";
		WxPayHelper.CODE_CANCELLED = "recharge_wxpay-2";

		registerPayReceiver();
	}

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(activity).inflate(R.layout.recharge_layout,
				null);

		balanceLayout = view.findViewById(R.id.shengbi_layout);
		balanceText = (TextView) view.findViewById(R.id.shengbi);
		rechargeButton = view.findViewById(R.id.rechargebtn);
		rechargeTips = view.findViewById(R.id.rechargetips);
		templateGrid = (GridView) view.findViewById(R.id.gridview);
		emptyViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);

		templateGrid.setOnItemClickListener(this);
		rechargeButton.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);

		if (hideActions) {
			balanceLayout.setVisibility(View.GONE);
			rechargeTips.setVisibility(View.GONE);
		}
		else {
			// 刷新拓展信息
			UVoiceService.requestUserExtInfo(activity);
			updateBalance();
		}
		return view;
	}

	private void updateBalance() {
		if (!UserSession.getInstance().isLoggedIn()
				|| UserSession.getInstance().userInfo == null) {
			balanceText.setVisibility(View.VISIBLE);
			balanceText.setText("未登录");
			balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		}
		else {
			// A negative coin count hides the balance text entirely.
			if (UserSession.getInstance().userInfo.coins < 0) {
				balanceText.setVisibility(View.GONE);
			}
			else {
				String coinsText = UserSession.getInstance().getCoinsYuan();
				String text = String.format("%s声币", coinsText);
				SpannableString spannableString = new SpannableString(text);
				// The whole text gets 55sp, then everything after the number is shrunk to 16sp.
				// For coins text "12.5" the second span runs from index 4 to the end, so only the
				// unit suffix is small.
				spannableString.setSpan(new AbsoluteSizeSpan(55, true), 0, text.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spannableString.setSpan(new AbsoluteSizeSpan(16, true),
						coinsText.length(), text.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				balanceText.setText(spannableString);
				balanceText.setVisibility(View.VISIBLE);
			}
		}
	}

	private void registerPayReceiver() {
		// The null check stops a second call from registering twice. unregisterPayReceiver clears
		// the field so registration can happen again.
		if (receiver == null) {
			receiver = new PayResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("recharge_wxpay0");
			filter.addAction("recharge_wxpay-1");
			filter.addAction("recharge_wxpay-2");
			filter.addAction("reqcoins_success");
			LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
					filter);
		}
	}

	private void unregisterPayReceiver() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onDestroyController() {
		super.onDestroyController();
		unregisterPayReceiver();
		releaseOrderQuery();
	}

	@Override
	protected void onContentReady() {
		// Templates are fetched only when none are held, so a list already shown is not reloaded.
		if (templateList == null || templateList.size() <= 0) {
			loadTemplates(false);
		}
	}

	@Override
	protected void handleMessage2(Message msg) {
		// 1510 is posted with a one-second delay after a recharge completes, so the extended user
		// info is requested again at that point.
		if (msg.what == 1510) {
			// 刷新声币
			UVoiceService.requestUserExtInfo(activity);
		}
	}

	private void loadTemplates(boolean refresh) {
		if (refresh) { // 手动重新加载前，隐藏网络错误提示页
			updateEmptyState(false, false);
		}
		// Each load replaces templateRequest, so onResult ignores replies to any earlier template
		// request.
		templateRequest = new RechargeTemplateListRequest(this, 0, 50);
		templateRequest.start(activity);
		showDialog(-1, false, 0);
	}

	private void cancelTemplateRequest() {
		if (templateRequest != null) {
			templateRequest.cancel();
			templateRequest = null;
		}
	}

	private void showTemplates() {
		templateAdapter = new RechargeTemplateAdapter(activity,
				templateList.rechargeTemplates);
		templateGrid.setAdapter(templateAdapter);
	}

	@Override
	public CharSequence getTitle() {
		return activity.getString(R.string.minetab_recharge);
	}

	@Override
	public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
		// Request code 3 is the login started by the recharge button, so a successful login
		// resumes the recharge.
		if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				startRecharge();
			}
		}
	}

	@Override
	public void onDialogClick(DialogCallback dialog, int which) {}

	@Override
	public void onCancel(DialogInterface dialog) {
		DialogCallback callback = (DialogCallback) dialog;
		// Type 0 is shown by both loadTemplates and requestOrder, but only the template request is
		// cancelled here.
		if (callback.getDialogType() == 0) {
			cancelTemplateRequest();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bounds check ignores positions outside the list currently held.
		if (templateList != null && position >= 0 && position < templateList.size()) {
			templateAdapter.setSelectedPosition(position);
			selectedTemplate = templateList.rechargeTemplates.get(position);
		}
	}

	@Override
	public void onResult(BaseHttpResult result, int errorCode) {
		// For the template list, a network failure (1) or timeout (2) shows the error view only
		// when no list is held, so an earlier list stays visible.
		if (result.getHttpRequest() == templateRequest) {
			dismissDialog();
			if (errorCode == 1) {
				if (templateList == null || templateList.size() <= 0) {
					updateEmptyState(true, true);
				}
			}
			else if (errorCode == 2) {
				if (templateList == null || templateList.size() <= 0) {
					updateEmptyState(true, true);
				}
			}
			else {
				Recharge_template_listResult recharge_template_listResult = (Recharge_template_listResult) result;

				if (recharge_template_listResult.requestSuccess()) {
					if (recharge_template_listResult.size() > 0) {
						updateEmptyState(false, false);
						templateList = recharge_template_listResult;
						showTemplates();
					}
					else {
						// A successful but empty reply shows the no-resource text instead of the
						// network error.
						updateEmptyState(true, false);
					}
				}
				else if (templateList == null || templateList.size() <= 0) {
					updateEmptyState(true, true);
				}
			}
		}
		else if (result.getHttpRequest() == orderRequest) {
			if (errorCode == 1) {
				dismissDialog();
				showToastRes(R.string.network_exception_retry_later);
			}
			else if (errorCode == 2) {
				dismissDialog();
				showToastRes(R.string.network_timeout);
			}
			else {
				Recharge_order_genResult orderResult = (Recharge_order_genResult) result;
				if (orderResult.requestSuccess() && orderResult.rechargeOrder != null) {
					order = orderResult;
					// Alipay (type 1) pays at once with the recharge number, so the progress
					// dialog is closed here. Types 2 and 101 go through prepay first and keep the
					// dialog until onPrepaySuccess or onPrepayError closes it.
					if (orderRequest.payType == 1) {
						dismissDialog();
						payWithPlatform(order.rechargeOrder.recharge_no);
					}
					else if (orderRequest.payType == 2) {
						startPayment(2);
					}
					// 华为支付
					else if (orderRequest.payType == 101) {
						startPayment(101);
					}
				}
				else {
					dismissDialog();
					showToast(orderResult.getMessage());
				}
			}
		}
		else if (result.getHttpRequest() == queryRequest) {
			handleQueryResult(result, errorCode);
		}
	}

	private void updateEmptyState(boolean emptyStateVisible, boolean networkError) {
		// The empty view appears only when emptyStateVisible is true and no templates are held.
		// For example, a failed reload while a list exists takes the else branch and keeps the
		// grid.
		if ((templateList == null || templateList.size() <= 0) && emptyStateVisible) {
			ensureEmptyView();
			if (emptyText == null || emptyView == null) {
				return;
			}

			if (networkError) {
				emptyText.setText(R.string.net_fail_tip);
			}
			else {
				emptyText.setText(R.string.no_resource_try_click_again);
			}
			templateGrid.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			templateGrid.setVisibility(View.VISIBLE);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	private void ensureEmptyView() {
		if (emptyView == null && emptyViewStub != null) {
			emptyView = emptyViewStub.inflate();

			emptyText = (TextView) emptyView.findViewById(R.id.empty_image);

			emptyView.setOnClickListener(this);
			// A ViewStub can be inflated only once, so clearing it makes later calls reuse
			// emptyView.
			emptyViewStub = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == rechargeButton) {
			if (UserSession.getInstance().isLoggedIn()) {
				startRecharge();
			}
			else {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivityForResultWithAnim(intent, 3,
						R.anim.push_left_in, R.anim.push_right_out);
			}
		}
		else if (v == balanceLayout) {
			// A balance tap only does something when logged out, opening login without a request
			// code.
			if (!UserSession.getInstance().isLoggedIn()) {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivityDefaultAnim(intent);
			}
		}
		else if (v == emptyView) {
			// Tapping the error view hides it and reloads the templates.
			loadTemplates(true);
		}
	}

	private void startRecharge() {
		// 充值页面-点击立即充值
		IDataTracker.reportEvent("A4600000", null);
		if (selectedTemplate == null) {
			showToastRes(R.string.recharge_selet_one);
			return;
		}

		// On the Huawei channel the platform dialog is skipped and code "101" goes straight to
		// onPayConfirm.
		if (ChannelResources.isHuaweiChannel()) {
			onPayConfirm("101");
		}
		else {
			payDialog = new PayPlatformDialog(activity, this);
			payDialog.show();
		}
	}

	/**
	 * Does nothing without a selected template. The reply arrives in onResult, matched against
	 * orderRequest.
	 */
	private void requestOrder(int payType) {
		if (selectedTemplate == null) {
			return;
		}
		orderRequest = new RechargeOrderGenRequest(this, selectedTemplate.id,
				DeviceUtils.getDeviceId(), payType);
		orderRequest.start(activity);
		showDialog(-1, false, 0);
	}

	private void startPayment(int payType) {
		if (order == null || order.rechargeOrder == null) {
			return;
		}
		payHelper = new PrepayFlow();
		// The prepay outcome comes back to this fragment through onPrepaySuccess or onPrepayError.
		payHelper.startPrepay(activity, order.rechargeOrder.id, payType, 1, this);
	}

	@Override
	public void onPayConfirm(String platform) {
		// Dialog codes map to order pay types: "2" to 1, "3" to 2, "101" to 101. Any other code
		// requests no order, but the event below is still reported.
		if ("2".equals(platform)) {
			requestOrder(1);
			trackRechargeEvent("recharge_confirm", 1);
		}
		else if ("3".equals(platform)) {
			requestOrder(2);
			trackRechargeEvent("recharge_confirm", 2);
		}
		else if ("101".equals(platform)) {
			requestOrder(101);
			trackRechargeEvent("recharge_confirm", 101);
		}
		// 充值页面-点击去支付
		IDataTracker.reportEvent("A4600001", null);
	}

	private void trackRechargeEvent(String event, int payType) {
		RechargeTemplate template = selectedTemplate;
	}

	private void payWithPlatform(String rechargeNo) {

		// The same coin label is passed as both text arguments of the payment.
		String text = String.format("%s声币", selectedTemplate.getCoins());

		new AlipayPaymentHelper().startPayment(activity, text, text, rechargeNo, 1,
				order.rechargeOrder.id, new PayHelperBase.PayListener() {

					@Override
					public void onStarted() {
						// onPayFinished is posted to the UI thread because it dismisses a dialog
						// and shows progress.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onPayFinished(1);
							}
						});
					}

					@Override
					public void onVerifyRequired() {
						showToastRes(R.string.pay_cancel);
					}

					@Override
					public void onResult(int status, BaseResult result) {
						showToastRes(R.string.pay_error);
					}

					@Override
					public void onCompleted() {

					}
				}, true);
	}

	private void payWithWeixin(App_weixin_pry_infoResult result) {
		if (result != null && result.isValid()) {
			AppWeiXinPayInfo payinfo = result.appWeiXinPayInfo;

			WxPayHelper payHelper = new WxPayHelper();
			int payResult = payHelper.sendWxPayRequest(activity, payinfo.app_id,
					payinfo.partner_id, payinfo.prepay_id, payinfo.nonce,
					payinfo.timestamp, payinfo.package_string, payinfo.signature);
			// Result 0 shows the WeChat-uninstalled notice. Result 1 opens the waiting dialog so
			// the user can confirm payment by hand. Other results do nothing.
			switch (payResult) {
			case 0:
				PayOrderPlatformFragment.showWeixinUninstallDialog(activity,
						activity.getString(R.string.share_weixin_uninstall));
				break;
			case 1:
				showPayConfirmDialog(2);
				break;
			}
		}
	}

	private void onPayFinished(int payType) {
		// Closes the platform dialog, which its own confirm click left open, before querying.
		if (payDialog != null) {
			payDialog.dismiss();
			payDialog = null;
		}

		queryOrderStatus(payType);
	}

	private void queryOrderStatus(int payType) {
		// 充值页面-点击已完成支付
		IDataTracker.reportEvent("A4600002", null);

		this.payType = payType;
		// The reply is matched in onResult and handled by handleQueryResult. onCancel does not
		// cancel progress dialog type 1.
		queryRequest = new PayOrderQryMessageRequest(this, order.rechargeOrder.recharge_no, payType, 1);
		queryRequest.start(activity);
		showDialog(-1, false, 1);
	}

	private void handleQueryResult(BaseHttpResult result, int errorCode) {
		if (errorCode == 1) {
			dismissDialog();
			showQueryFailedDialog(true);
		}
		else if (errorCode == 2) {
			dismissDialog();
			showQueryFailedDialog(true);
		}
		else if (((BaseResult) result).requestSuccess()) {
			checkOrderStatus();
		}
		else {
			dismissDialog();
			showQueryFailedDialog(true);
		}
	}

	private void showQueryFailedDialog(final boolean netErr) {
		ConfirmDialog dialog = new ConfirmDialog(activity,
				activity.getString(R.string.query_orderstatus_failed_tips), null,
				false);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onPositiveClick() {
				// With netErr true the server query is re-sent with the stored payType. With false
				// the checker restarts directly and progress is shown again, since the checker's
				// callbacks dismissed it.
				if (netErr) {
					queryOrderStatus(payType);
				}
				else {
					checkOrderStatus();
					showDialog(-1, false, 1);
				}
			}

			@Override
			public void onNegativeClick() {}
		});
		dialog.show();
	}

	private void checkOrderStatus() {
		if (order == null) {
			return;
		}
		releaseOrderQuery();
		orderStatusChecker = new RechargeOrderQuery();
		orderStatusChecker.orderId = order.rechargeOrder.id;
		orderStatusChecker.start(activity, this);
	}

	@Override
	public void onFailed(BaseResult result, PayRetryTask task) {
		if (task == orderStatusChecker) {
			trackRechargeEvent("recharge_success", payType);
			dismissDialog();
			releaseOrderQuery();
			UserInfo userInfo = UserSession.getInstance().userInfo;
			if (userInfo != null) {
				if (userInfo.coins < 0) {
					// A negative count is reset to 0 instead of being credited. For example, coins
					// 100 with template coins "50" gives 150, but coins -1 becomes 0.
					userInfo.coins = 0;
				}
				else {
					userInfo.coins += NumberUtils.toInt(selectedTemplate.coins);
				}
				updateBalance();
			}
			if (hideActions) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
			messageHandler.sendEmptyMessageDelayed(1510, 1000);
		}
	}

	@Override
	public void onSuccess(PayRetryTask task) {
		// onSuccess and onExhausted from the checker both end in the query-failed dialog with
		// netErr false, whose retry restarts the checker.
		if (task == orderStatusChecker) {
			dismissDialog();
			releaseOrderQuery();
			showQueryFailedDialog(false);
		}
	}

	@Override
	public void onExhausted(BaseResult result, PayRetryTask task) {
		if (task == orderStatusChecker) {
			dismissDialog();
			releaseOrderQuery();
			showQueryFailedDialog(false);
		}
	}

	@Override
	public void onRetryDelay(int durationMillis, long elapsedMillis, PayRetryTask task) {}

	@Override
	public void onRetryCount(int count, int delayBaseMillis, PayRetryTask task) {}

	private void releaseOrderQuery() {
		if (orderStatusChecker != null) {
			orderStatusChecker.stop();
			orderStatusChecker = null;
		}
	}

	private void showPayConfirmDialog(final int payType) {
		// Its positive button starts the status query for the given pay type. The negative button
		// does nothing.
		waitingDialog = new ConfirmDialog(activity, "系统正在耐心等待您的支付结果...", null,
				"已完成支付", "未完成", false);
		waitingDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onNegativeClick() {}

			@Override
			public void onPositiveClick() {
				onPayFinished(payType);
			}
		});
		waitingDialog.show();
	}

	private void dismissConfirmDialog() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	@Override
	public void onPrepaySuccess(BaseResult result) {
		dismissDialog();
		// The prepay result type picks the route: WeChat info opens WeChat, and a prepayment
		// result starts Huawei pay. Any other type only closes the progress dialog.
		if (result instanceof App_weixin_pry_infoResult) {
			payWithWeixin((App_weixin_pry_infoResult) result);
		}
		else if (result instanceof Pay_order_prepaymentRequest.Result) {
			HuaweiPayHelper.startHuaweiPay(order.rechargeOrder.recharge_no, "讯飞配音", "声币充值",
					order.rechargeOrder.getPayAmount(),
					((Pay_order_prepaymentRequest.Result) result).callback_url,
					new HuaweiPayHelper.HuaweiPayCallback() {

						@Override
						public void onSuccess() {
							// Huawei success goes through the same status query as the other
							// platforms.
							queryOrderStatus(101);
						}

						@Override
						public void onError(String errorMsg) {
							showToastRes(R.string.pay_error);
						}
					});
		}
	}

	@Override
	public void onPrepayError(int step, String code, BaseResult result, String message) {
		dismissDialog();
		showToast(message);
	}

	private class PayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// WeChat success closes the waiting dialog and queries the order as type 2.
				// Failure and cancel only close it with a toast, and reqcoins_success redraws the
				// balance.
				if ("recharge_wxpay0".equals(action)) {
					dismissConfirmDialog();
					onPayFinished(2);
				}
				else if ("recharge_wxpay-1".equals(action)) {
					dismissConfirmDialog();
					showToastRes(R.string.pay_error);
				}
				else if ("recharge_wxpay-2".equals(action)) {
					dismissConfirmDialog();
					showToastRes(R.string.pay_cancel);
				}
				else if ("reqcoins_success".equals(action)) {
					updateBalance();
				}
			}
		}
	}
}
