/*
 * Lets the user pick how to pay for a synthesized work's order (coins, Huawei, WeChat or Alipay),
 * runs that payment flow, and, once the server confirms payment, submits the work's uploaded audio
 * and background music and copies the work to local storage. The order comes from the arguments,
 * either a freshly generated order or an unfinished one, and getCurrentPayOrder prefers the
 * former. Third-party payments end in requestPayment, whose server reply starts a PayOrderQuery
 * poll; the poll's callbacks either open the works or offer a retry dialog. Coin payments go
 * through a single confirm request instead. All HTTP replies arrive in onResult and are routed by
 * comparing the request object. When the fragment drives audio encoding, encoding success triggers
 * the OSS uploads, and the last upload calls dispatchPayByType to start payment.
 */
package com.iflytek.uvoice.create.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.audioprocessor.AudioTask;
import com.iflytek.audioprocessor.Mp3EncodeTask;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.NumberUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.pay.WxPayHelper;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.UploadAudioDialog;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.ChannelResources;
import com.iflytek.uvoice.helper.OssUploadHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.AlipayPaymentHelper;
import com.iflytek.uvoice.helper.pay.HuaweiPayHelper;
import com.iflytek.uvoice.helper.pay.PayHelperBase;
import com.iflytek.uvoice.helper.pay.PayOrderQuery;
import com.iflytek.uvoice.helper.pay.PayRetryTask;
import com.iflytek.uvoice.helper.pay.PrepayFlow;
import com.iflytek.uvoice.http.request.BgMusicUploadRequest;
import com.iflytek.uvoice.http.request.WorksSynthRetOfflineRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderCoinsConfirmRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.request.pay.Pay_order_Detail_Unfinished_Request;
import com.iflytek.uvoice.http.request.pay.Pay_order_prepaymentRequest;
import com.iflytek.uvoice.http.request.user.H5WorksUpdateRequest;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.RechargeActivity;
import com.uvoice.peiyinsoftware.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayOrderPlatformFragment extends BaseFragment implements AudioTask.ProcessListener, ResultCallback, PayRetryTask.PayRetryListener, PrepayFlow.PrepayListener
{
	public boolean finished = false;
	private Label speakerLabel;
	private SynthInfo synthInfo;
	private Mp3EncodeTask synthesizer;
	private OssUploadHelper synthTask;
	/**
	 * Read from the "fromtype" argument; a value of 8 makes tryLoadData report one extra event.
	 */
	private int fromType;
	
	/**
	 * Reused across dispatches; dispatchPayByType overwrites its "from" entry on every call before
	 * reporting it.
	 */
	private Map<String, String> statParams = new HashMap<String, String>();
	private String workId;
	private AdvancedParams advancedParams;
	private BgMusic bgMusic;
	private UploadAudioDialog synthDialog;

	private BgMusicUploadRequest bgMixRequest;
	/**
	 * onResult matches replies to this request by object identity, so replacing the field before a
	 * reply arrives makes that reply go unhandled.
	 */
	private PayOrderCoinsConfirmRequest orderDetailRequest;
	private PayOrderQryMessageRequest payQueryRequest;
	private H5WorksUpdateRequest mergeRequest;
	private WorksSynthRetOfflineRequest offlineRequest;

	private LinearLayout platformContainer;
	private ArrayList<PayPlatformItem> payPlatformItems;
	private OfflineQryParm offlineQryParm;

	/**
	 * Holds the type code of the chosen row: "1" coins, "2" Alipay, "3" WeChat, "101" Huawei. The
	 * same string is set as the tag of that row's selection image, which is how the selection
	 * indicator is found and swapped.
	 */
	private String selectedPlatform;
	private PrepayFlow payHelper;
	private Pay_order_genResult genResult;
	private Pay_order_Detail_Unfinished_Request.Result unfinishedDetail;
	private Speaker_price_listResult priceList;
	private PayResultReceiver payResultReceiver;
	/**
	 * Only the poller held here counts; the PayRetryTask callbacks ignore any task that is not
	 * this instance.
	 */
	private PayOrderQuery confirmHelper;
	/**
	 * Kept so that PayResultReceiver can close the waiting dialog when the WeChat result broadcast
	 * arrives.
	 */
	private ConfirmDialog waitingDialog2;
	// 进度分段：编码0-30，作品上传30-70，背景音乐上传70-100
	private int progressStart = 30;
	private int progressMid = 70;
	private int progressEnd = 100;
	private PayOrderListener listener;
	/**
	 * Remembers the pay type of the last requestPayment call, so the query-failed dialog can
	 * resend the same query.
	 */
	private int payType;

	/**
	 * Implemented by the host to learn about selection changes, to open the works screen after
	 * success or cancel, and to hear about failures.
	 */
	public interface PayOrderListener {
		void onPlatformChanged(String platform);
		void onOpenWorks(String workId, boolean paySuccess, boolean freeSubmit);
		void onPayFailed();
	}
	
	public void setPayOrderListener(PayOrderListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Either the generated order or the unfinished order detail is expected; when both are
			// present, the generated one wins everywhere it is checked first.
			genResult = (Pay_order_genResult) arguments.getSerializable("payorder_result");
			unfinishedDetail = (Pay_order_Detail_Unfinished_Request.Result) arguments.getSerializable("payorder_detail");
			speakerLabel = (Label) arguments.getSerializable("speakerlabel");
			priceList = (Speaker_price_listResult) arguments.getSerializable("price");
			synthInfo = (SynthInfo) arguments.getSerializable("synthinfo");
			workId = arguments.getString("workid");
			advancedParams = (AdvancedParams) arguments.getSerializable("advanced_setup_params");
			bgMusic = (BgMusic) arguments.getSerializable("bgmusic");
			fromType = arguments.getInt("fromtype");
		}
		// Registering in onCreate and unregistering in onDestroy keeps the receiver alive while
		// WeChat is in the foreground and this fragment is paused.
		registerPayReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 设置微信支付结果广播的action
		WxPayHelper.CODE_SUCCESS = "consume_wxpay0";
		WxPayHelper.CODE_FAILURE = "consume_wxpay-1";
		WxPayHelper.CODE_CANCELLED = "consume_wxpay-2";
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.payorder_platform_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		platformContainer = (LinearLayout) view.findViewById(R.id.payplatform_container);
		payPlatformItems = new ArrayList<>();
		// The coin row is always added first; its discount comes only from the generated order, so
		// an unfinished order shows it without a discount.
		payPlatformItems.add(new PayPlatformItem("1", getString(R.string.pay_shengbi), R.drawable.shengbi_pay, genResult != null ? genResult.getShengbiDiscount() : null));
		// Third-party rows are offered only for an unfinished order or for a generated order that
		// is not free; a free order lists coins alone.
		if (unfinishedDetail != null || (genResult != null && !genResult.free())) {
			// Huawei builds offer Huawei only, while other builds offer WeChat (when enabled)
			// followed by Alipay.
			if (ChannelResources.isHuaweiChannel()) {
				payPlatformItems.add(new PayPlatformItem("101", getString(R.string.pay_huawei), R.drawable.pay_order_huawei, genResult != null ? genResult.getDiscount(101) : null));
			} else {
				if(isWeixinPaySupported(activity)) {
					payPlatformItems.add(new PayPlatformItem("3", getString(R.string.pay_weixin), R.drawable.pay_order_wexin, genResult != null ? genResult.getWxDiscount() : null));
				}
				payPlatformItems.add(new PayPlatformItem("2", getString(R.string.pay_alipay), R.drawable.pay_order_alipay, genResult != null ? genResult.getAlipayDiscount() : null));
			}
		}
		refreshPlatformList();
	}

	public static boolean isWeixinPaySupported(Context context) {
		// WeChat support is a per-build switch read from a string resource, not a check for the
		// installed app.
		return "1".equals(context.getString(R.string.support_wx_pay));
	}

	/**
	 * Rebuilds every row and then picks the default selection. When coins do not cover the order,
	 * the first third-party option in list order is picked; otherwise coins are picked. Free
	 * orders force coins.
	 */
	private void refreshPlatformList() {
		// Also called after a successful recharge, so the coin row is rebuilt with the new balance
		// and insufficiency state.
		platformContainer.removeAllViews();
		for (final PayPlatformItem item : payPlatformItems) {
			platformContainer.addView(createPlatformView(item, platformContainer));
		}
		if(isShengbiInsufficient()) {
			if (ChannelResources.isHuaweiChannel()) {
				selectedPlatform = "101";
			} else {
				if(isWeixinPaySupported(activity)) {
					selectedPlatform = "3";
				} else {
					selectedPlatform = "2";
				}
			}
		} else {
			selectedPlatform = "1";
		}
		//0元订单默认生币支付
		if(genResult != null && genResult.free()) {
			selectedPlatform = "1";
			// Posting defers the automatic free-order payment until after the selection indicator
			// is set and the listener is notified below.
			platformContainer.post(new Runnable() {
				@Override
				public void run() {
					dispatchPayByType();
				}
			});
		}
		((ImageView)platformContainer.findViewWithTag(selectedPlatform)).setImageResource(R.drawable.pay_platform_sel);
		if(listener != null) {
			listener.onPlatformChanged(selectedPlatform);
		}
	}

	/**
	 * Builds one row. A coin row whose balance is too low becomes a recharge entry that cannot be
	 * selected. For free orders, non-coin rows are greyed out and lose their indicator.
	 */
	private View createPlatformView(final PayPlatformItem item, View container) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.payorder_platform_item_small,(ViewGroup) container, false);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView name = (TextView) view.findViewById(R.id.name);
		ImageView seledimg = (ImageView) view.findViewById(R.id.selectedimg);
		View recharge = view.findViewById(R.id.rechargebtn);
		View preferentialLayout = view.findViewById(R.id.preferential_layout);
		TextView preferential = (TextView) view.findViewById(R.id.preferential);
		TextView rechargetips = (TextView) view.findViewById(R.id.rechargetips);
		TextView shengbibalance = (TextView) view.findViewById(R.id.shengbibalance);
		// The tag lets refreshPlatformList and the click handler find this row's indicator by type
		// code.
		seledimg.setTag(item.type);
		icon.setImageResource(item.icon);
		name.setText(item.name);
		// A click on the row that is already selected is ignored; otherwise the old indicator is
		// cleared, the new one is set, and the host is told.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击支付方式item
				if (TextUtils.equals(selectedPlatform, item.type))
					return;
				((ImageView)platformContainer.findViewWithTag(selectedPlatform)).setImageResource(R.drawable.pay_platform_unsel);
				selectedPlatform = item.type;
				((ImageView)platformContainer.findViewWithTag(item.type)).setImageResource(R.drawable.pay_platform_sel);
				if(listener != null) {
					listener.onPlatformChanged(selectedPlatform);
				}
			}
		});
		if("1".equals(item.type)) {
			if(isShengbiInsufficient()) {
				recharge.setVisibility(View.VISIBLE);
				// Opens recharge with request code 0; onActivityResult rebuilds the list when it
				// returns with result OK. Nothing happens if no listener is set.
				recharge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null){
							Intent intent = new Intent(activity, RechargeActivity.class);
							intent.putExtra("forconsumption", true);
							startActivityForResultWithAnim(intent, 0,R.anim.push_left_in, R.anim.push_right_out);
							//记录充值入口
							Map<String, String> params = new HashMap<String, String>();
							params.put("from","2");
							IDataTracker.reportEvent("", params);
						}
					}
				});
				rechargetips.setVisibility(View.VISIBLE);
				seledimg.setVisibility(View.GONE);
				preferentialLayout.setVisibility(View.GONE);
				// Removes the row click so an unaffordable coin option cannot be selected.
				view.setOnClickListener(null);
			} else {
				UserSession userSession = UserSession.getInstance();
				if (userSession.isLoggedIn()) {
					// The balance is shown only for a logged-in user whose coins value is loaded
					// and not -1.
					if (userSession.userInfo != null && userSession.userInfo.coins != -1) {
						String balanceStr = String.format("", userSession.getCoinsYuan());
						SpannableString span = new SpannableString(balanceStr);
						span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.pay_tips_color)), 3, balanceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						shengbibalance.setText(span);
						shengbibalance.setVisibility(View.VISIBLE);
					}
				}
				recharge.setVisibility(View.GONE);
				recharge.setOnClickListener(null);
				rechargetips.setVisibility(View.GONE);
				seledimg.setVisibility(View.VISIBLE);
				if (item.discount != null && StringUtils.isNotEmpty(item.discount.desc_info)) {
					preferentialLayout.setVisibility(View.VISIBLE);
					preferential.setText(item.discount.desc_info);
				} else {
					preferentialLayout.setVisibility(View.GONE);
				}
			}
		} else {
			recharge.setVisibility(View.GONE);
			recharge.setOnClickListener(null);
			rechargetips.setVisibility(View.GONE);
			seledimg.setVisibility(View.VISIBLE);
			if (item.discount != null && StringUtils.isNotEmpty(item.discount.desc_info)) {
				preferentialLayout.setVisibility(View.VISIBLE);
				preferential.setText(item.discount.desc_info);
			} else {
				preferentialLayout.setVisibility(View.GONE);
			}
		}
		// 0元支付时，只有生币支付高亮显示
		if (genResult != null && genResult.free() && !"1".equals(item.type)) {
			if ("2".equals(item.type)) {
				icon.setImageResource(R.drawable.pay_order_alipay_unsel);
			} else if ("3".equals(item.type)) {
				icon.setImageResource(R.drawable.pay_order_wexin_unsel);
			}
			name.setTextColor(getContext().getResources().getColor(R.color.sgray));
			seledimg.setVisibility(View.GONE);
		} else {
			icon.setImageResource(item.icon);
			name.setTextColor(getContext().getResources().getColor(R.color.dark_gray));
			seledimg.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Compares the coin discount's pay_amount, parsed as an int, with the user's coins; for
	 * example, pay_amount "500" against 300 coins gives true. The result is false when no user
	 * info is loaded or when no coin discount exists. For an unfinished order, the first discount
	 * with discount_source 3 is used.
	 */
	private boolean isShengbiInsufficient() {
		if (UserSession.getInstance().userInfo == null) {
			return false;
		}
		int coins = UserSession.getInstance().userInfo.coins;
		PayDiscount shengbiDiscount = null;
		if(genResult != null) {
			shengbiDiscount = genResult.getShengbiDiscount();
		} else if(unfinishedDetail != null) {
			for(PayDiscount one : unfinishedDetail.payDiscounts) {
				//生币支付
				if(one.discount_source == 3) {
					shengbiDiscount = one;
					break;
				}
			}
		}
		return shengbiDiscount != null && NumberUtil.parseInt(shengbiDiscount.pay_amount) > coins;
	}

	/**
	 * Handles WeChat results. On success it closes the waiting dialog and asks the server to
	 * confirm with pay type 2; on failure or cancel it shows a toast and reports a stat.
	 */
	private class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("consume_wxpay0".equals(action)) {
					// 关闭提示正在等待的dialog
					dismissPayWaitingDialog();
					requestPayment(2);
				} else if ("consume_wxpay-1".equals(action)) {
					dismissPayWaitingDialog();
					showToastRes(R.string.pay_error);
					reportPayStat("", "", "2", "");
				} else if ("consume_wxpay-2".equals(action)) {
					dismissPayWaitingDialog();
					showToastRes(R.string.pay_cancel);
					reportPayStat("", "", "2", "用户取消支付");
				}
			}
		}
	}

	/**
	 * Stops the receiver, the confirmation poller, the prepay flow, and the pending coin-confirm
	 * and message-query requests.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterPayReceiver();
		cancelPayConfirmQuery();
		cancelPayHelper();
		cancelPayOrderDetail();
		if (payQueryRequest != null) {
			payQueryRequest.cancel();
		}
	}

	private void registerPayReceiver() {
		// The null check makes a second call a no-op, so the receiver is never registered twice.
		if (payResultReceiver == null) {
			payResultReceiver = new PayResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("consume_wxpay0");
			filter.addAction("consume_wxpay-1");
			filter.addAction("consume_wxpay-2");
			LocalBroadcastManager.getInstance(activity).registerReceiver(payResultReceiver, filter);
		}
	}

	private void unregisterPayReceiver() {
		if (payResultReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(payResultReceiver);
			payResultReceiver = null;
		}
	}

	/**
	 * Public entry point that starts payment with whatever platform is currently selected.
	 */
	public void tryLoadData() {
		dispatchPayByType();
		if (fromType == 8) {
			IDataTracker.reportEvent("", null);
		}
	}

	/**
	 * Starts the flow for the selected platform. A free coin order is submitted directly and
	 * opened with freeSubmit true, with no payment request. A paid coin order goes to coin
	 * confirmation, Alipay to payWithAlipay, and WeChat (2) and Huawei (101) to the prepay flow.
	 * The "from" stat is "1" for free, "3" for paid coins and "2" for third party. With no
	 * selection, only the event is reported.
	 */
	private void dispatchPayByType() {
		statParams.put("from", "1");
		if (selectedPlatform != null) {
			switch (selectedPlatform) {
				case "1":
					if (genResult != null && genResult.free()) {
						if (synthInfo != null) {
							submitOfflineWork();
							submitBgMix();
							saveWorkToLocal();
						}
						statParams.put("from", "1");
						if (listener != null) {
							listener.onOpenWorks(genResult.payOrder.works_id, true, true);
						}
					} else {
						requestPayOrderDetail();
						statParams.put("from", "3");
					}
				break;
				case "2":
					statParams.put("from", "2");
					payWithAlipay();
				break;
				case "3":
					statParams.put("from", "2");
					startPayHelper(2);
				break;
				case "101":
					statParams.put("from", "2");
					startPayHelper(101);
				break;
			}
		}

		IDataTracker.reportEvent("", statParams);
	}

	/**
	 * Maps the row type code to the code used in pay stats; Alipay and WeChat swap numbers, so row
	 * "2" reports "3". An unknown or null selection reports "0".
	 */
	private String getPayTypeCode() {
		if (selectedPlatform != null) {
			switch (selectedPlatform) {
				case "1":
					return "1";
				case "2":
					return "3";
				case "3":
					return "2";
				case "101":
					return "101";
			}
		}

		return "0";
	}

	/**
	 * 生币支付确认
	 */
	private void requestPayOrderDetail() {
		// Without a current order nothing is sent and no loading dialog appears.
		PayOrder payOrder = getCurrentPayOrder();
		if(payOrder != null) {
			orderDetailRequest = new PayOrderCoinsConfirmRequest(this, payOrder.id);
			orderDetailRequest.send(activity);
			// Dialog type 2 makes a user cancel of this loading dialog reach cancelPayOrderDetail
			// through onCancel.
			showLoadingDialog(false, -1 , 2);
		}
	}

	private void cancelPayOrderDetail() {
		if(orderDetailRequest != null) {
			orderDetailRequest.cancel();
			orderDetailRequest = null;
		}
	}

	/**
	 * 生币支付确认结果
	 */
	private void onCoinsConfirmResult(BaseHttpResult result, int actionId) {
		if (actionId == 1) {
			dismissLoadingDialog();
			String errStr = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
			showToast(errStr);
			reportPayStat("pay_order_coins_confirm", "", "2", errStr);
			if(listener != null) {
				listener.onPayFailed();
			}
		} else if (actionId == 2) {
			dismissLoadingDialog();
			String errStr = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
			showToast(errStr);
			reportPayStat("pay_order_coins_confirm", "", "2", errStr);
			if(listener != null) {
				listener.onPayFailed();
			}
		} else {
			Pay_order_coins_confirmResult resultObj = (Pay_order_coins_confirmResult) result;

			if (resultObj.requestSuccess() && resultObj.payOrder != null && resultObj.payOrder.paySuccess()) {
				// The work and its background music are submitted before the works screen opens,
				// so the server records them for the paid order.
				submitOfflineWork();
				submitBgMix();
				dismissLoadingDialog();
				// Asks for the user's extended info again after coins have been spent.
				UVoiceService.requestUserExtInfo(activity);
				// 保存作品
				saveWorkToLocal();
				if(listener != null) {
					listener.onOpenWorks(resultObj.payOrder.works_id, true, false);
				}
			} else {
				dismissLoadingDialog();
				showToast(resultObj.getMessage());
				reportPayStat("pay_order_coins_confirm", resultObj.status, "1", resultObj.getMessage());
				if(listener != null) {
					listener.onPayFailed();
				}
			}
		}
	}

	/**
	 * By convention here, result "1" carries a server status and message, while "2" marks a local,
	 * network or cancel failure with an empty code.
	 */
	private void reportPayStat(String type, String code, String result, String desc) {
		HashMap<String, String> params = new HashMap<>();
		params.put("req_name", type);
		params.put("", getPayTypeCode());
		SunflowerHelper.logEventFieldsMap(activity, "", code, result, desc, params);
	}

	/**
	 * 启动支付流程
	 */
	private void startPayHelper(int payType) {
		PayOrder payOrder = getCurrentPayOrder();
		if(payOrder != null) {
			payHelper = new PrepayFlow();
			payHelper.startPrepay(activity, payOrder.id, payType, 2, this);
			showLoadingDialog(false, -1, 1);
		}
	}

	/**
	 * 取消支付流程
	 */
	private void cancelPayHelper() {
		if (payHelper != null) {
			payHelper.cancel();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the recharge screen, and -1 is Activity.RESULT_OK.
		if (requestCode == 0 && resultCode == -1) {
			refreshPlatformList();
		}
	}

	/**
	 * Prefers the generated order over the unfinished one, and returns null when neither argument
	 * was supplied.
	 */
	private PayOrder getCurrentPayOrder() {
		if (genResult != null) {
			return genResult.payOrder;
		}
		if (unfinishedDetail != null) {
			return unfinishedDetail.payOrder;
		}
		return null;
	}

	/**
	 * 查询失败提示
	 */
	private void showQueryFailedDialog(final boolean isPaid) {
		boolean cancelable = false;
		ConfirmDialog dialog = new ConfirmDialog(activity, getString(R.string.query_orderstatus_failed_tips), null, cancelable);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				//isPaid 为true说明支付完成，调用消息确认接口重试 否则调订单详情接口重试
				if (isPaid) {
					requestPayment(payType);
				} else {
					startPayConfirmQuery();
					showLoadingDialog(false, -1, 1);
				}
			}

			@Override
			public void onCancel() {
				if(listener != null) {
					listener.onOpenWorks(workId, false, false);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Reached only for prepay replies that are not WeChat info, which with the current callers
	 * means Huawei. The amount comes from the discount with source 101; in the unfinished-order
	 * loop the last match wins. A successful Huawei payment is confirmed with requestPayment(101).
	 */
	private void payWithPrepayUrl(Pay_order_prepaymentRequest.Result result) {
		String orderNo = null;
		String orderName = null;
		String callbackUrl = null;
		PayDiscount huaweiPay = null;
		if (genResult != null) {
			orderNo = genResult.payOrder.order_no;
			orderName = genResult.payOrder.order_name;
			huaweiPay = genResult.getDiscount(101);
		} else if (unfinishedDetail != null) {
			orderNo = unfinishedDetail.payOrder.order_no;
			orderName = unfinishedDetail.payOrder.order_name;
			for (PayDiscount one : unfinishedDetail.payDiscounts) {
				if (one.discount_source == 101) {
					huaweiPay = one;
				}
			}
		}
		callbackUrl = result.callback_url;
		// 启动华为支付流程
		HuaweiPayHelper.startHuaweiPay(orderNo, orderName, orderName, huaweiPay.getPay_amount(), callbackUrl,
			new HuaweiPayHelper.HuaweiPayCallback() {
				@Override
				public void onSuccess() {
					requestPayment(101);
				}
				@Override
				public void onError(String errorMsg) {
					showToastRes(R.string.pay_error);
				}
			});
	}

	/**
	 * 微信支付
	 */
	private void payWithWeixin(App_weixin_pry_infoResult result) {
		if (activity != null) {
			if (result != null && result.isValid()) {
				AppWeiXinPayInfo payInfo = result.appWeiXinPayInfo;
				WxPayHelper wxPayHelper = new WxPayHelper();
				int sendResult = wxPayHelper.sendWxPayRequest(activity, payInfo.app_id, payInfo.partner_id,
						payInfo.prepay_id, payInfo.nonce, payInfo.timestamp, payInfo.package_string, payInfo.signature);
				//微信未安装
				if (sendResult == 0) {
					showWeixinUninstallDialog(activity, activity.getString(R.string.share_weixin_uninstall));
					reportPayStat("", "", "2", "");
				} else if (sendResult == 1) {
					//显示等待支付结果
					showPayWaitingDialog(2);// 2-表示微信APP支付流程
				}
			}
		}
	}

	/**
	 * Confirm opens the WeChat website in a browser; an exception, such as no app to handle the
	 * link, is only printed.
	 */
	public static void showWeixinUninstallDialog(final Context context, String content) {
		ConfirmDialog dialog = new ConfirmDialog(context, content, "", "", "", false);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				Uri weixinUri = null;
				try {
					weixinUri = Uri.parse("http://weixin.qq.com/");
					context.startActivity(new Intent(Intent.ACTION_VIEW, weixinUri));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	/**
	 * Alipay 支付
	 */
	private void payWithAlipay() {
		PayOrder payOrder = getCurrentPayOrder();
		AlipayPaymentHelper alipayPaymentHelper = new AlipayPaymentHelper();
		String subject = payOrder.order_name;
		String body = payOrder.order_name;
		String payOrderNo = payOrder.order_no;
		alipayPaymentHelper.startPayment(activity, subject, body, payOrderNo, 2, payOrder.id, new PayHelperBase.PayListener() {
				@Override
				public void onStarted() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestPayment(1);
						}
					});
				}

				@Override
				public void onResult(int errType, BaseResult errInfo) {
					showToastRes(R.string.pay_error);
					if (errType == -1) {
						reportPayStat("", "", "2", "");
					} else if (errType == 1) {
						reportPayStat("app_alipay_no", "", "2", UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
					} else if (errType == 2) {
						reportPayStat("app_alipay_no", "", "2", UVoiceApplication.getInstance().getString(R.string.network_timeout));
					} else if (errInfo != null) {
						reportPayStat("app_alipay_no", errInfo.status, "1", errInfo.getMessage());
					}
				}

				@Override
				public void onVerifyRequired() {
					showToastRes(R.string.pay_cancel);
				}

				@Override
				public void onCompleted() {
				}
			}, true);
		}

	/**
	 * 支付状态查询
	 */
	private void requestPayment(int payType) {
		this.payType = payType;
		payQueryRequest = new PayOrderQryMessageRequest(this, getCurrentPayOrder().order_no, payType, 2);
		payQueryRequest.send(activity);
		showLoadingDialog(false, -1, 1);
	}

	/**
	 * 支付状态查询
	 */
	private void onPayQueryResult(BaseHttpResult result, int actionId) {
		if (actionId == 1) {
			dismissLoadingDialog();
			showQueryFailedDialog(true);
			reportPayStat("pay_order_qry_message", "", "2", UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
		} else if (actionId == 2) {
			dismissLoadingDialog();
			showQueryFailedDialog(true);
			reportPayStat("pay_order_qry_message", "", "2", UVoiceApplication.getInstance().getString(R.string.network_timeout));
		} else {
			BaseResult resultObj = (BaseResult) result;
			if (resultObj.requestSuccess()) {
				// 支付信息确认成功,继续确认支付
				startPayConfirmQuery();
			} else {
				dismissLoadingDialog();
				showQueryFailedDialog(true);
				reportPayStat("pay_order_qry_message", resultObj.status, "1", resultObj.getMessage());
			}
		}
	}

	/**
	 * 启动支付订单查询
	 */
	private void startPayConfirmQuery() {
		if (getCurrentPayOrder() != null) {
			cancelPayConfirmQuery();
			confirmHelper = new PayOrderQuery();
			confirmHelper.orderId = getCurrentPayOrder().id;
			confirmHelper.start(activity, this);
		}
	}

	/**
	 * 取消支付订单查询
	 */
	private void cancelPayConfirmQuery() {
		if (confirmHelper != null) {
			confirmHelper.stop();
			confirmHelper = null;
		}
	}

	/**
	 * 显示等待支付结果的dialog
	 */
	private void showPayWaitingDialog(int payType) {
		boolean cancelable = false;
		waitingDialog2 = new ConfirmDialog(activity, "系统正在耐心等待您的支付结果...", null, "", "", cancelable);
		waitingDialog2.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				requestPayment(payType);
			}

			@Override
			public void onCancel() {

			}
		});
		waitingDialog2.show();
	}

	private void dismissPayWaitingDialog() {
		if (waitingDialog2 != null) {
			waitingDialog2.dismiss();
			waitingDialog2 = null;
		}
	}

	/**
	 * 关闭作品合成进度dialog
	 */
	private void dismissSynthDialog() {
		if (synthDialog != null) {
			synthDialog.dismiss();
			synthDialog = null;
		}
	}

	/**
	 * mType 1 marks background music that this code uploads itself and registers through
	 * BgMusicUploadRequest.
	 */
	private boolean isBgMusicUgc() {
		return bgMusic != null && bgMusic.mType == 1;
	}

	/**
	 * Despite returning a URL, it is keyed by a hash of the local path plus singer; the type 2
	 * upload caches under the same key, so a track uploaded before is not uploaded again.
	 */
	private String getBgMusicCachePath() {
		return CacheForEverHelper.getBgMusicUploadUrl(HashUtil.hash(bgMusic.mLocalSrcPath + bgMusic.mSinger));
	}

	/**
	 * Type 1 uploads the work audio under works_offline, and type 2 uploads the background music
	 * under its own folder. After type 1, music with mType 1 either reuses the cached URL or
	 * chains a type 2 upload; the last step closes the dialog and starts payment. Upload progress
	 * maps into 30-70 for type 1 (50% gives 30 + 40*50/100 = 50) and 70-100 for type 2 (50% gives
	 * 85).
	 */
	private void synthesizeWorks(final String audioFile,  final int type) {
		synthTask = new OssUploadHelper(new OssUploadHelper.UploadListener() {
			@Override
			public void onSuccess(final String uri) {
				// Success and progress are posted to the UI thread because they touch the dialog
				// and start payment; the cancel callback is not posted.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (type == 1) {
								synthInfo.outputUrl = uri;
								synthTask = null;
								if (isBgMusicUgc()) {
									String bgUrl = getBgMusicCachePath();
									if (StringUtils.isNotEmpty(bgUrl)) {
										synthInfo.bgMusicOutputUrl = bgUrl;
										dismissSynthDialog();
										dispatchPayByType();
									} else {
										synthesizeWorks(synthInfo.mBgMMp3Path, 2);
									}
								} else {
									dismissSynthDialog();
									dispatchPayByType();
								}
							} else if (type == 2) {
								synthInfo.bgMusicOutputUrl = uri;
								CacheForEverHelper.cacheBgMusicUploadUrl(uri, HashUtil.hash(bgMusic.mLocalSrcPath + bgMusic.mSinger));
								synthTask = null;
								dismissSynthDialog();
								dispatchPayByType();
							}
						}
					});
				}
			}

			@Override
			public void onProgress(final int progress) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (synthDialog != null) {
								int percent = 0;
								if (type == 1) {
									percent = progressStart + (progressMid - progressStart) * progress / 100;
								} else if (type == 2) {
									percent = progressMid + (progressEnd - progressMid) * progress / 100;
								}
								synthDialog.setProgress(percent);
							}

						}
					});
				}
			}

			@Override
			public void onCancelled() {
				synthTask = null;
				showToastRes(R.string.works_synth_error);
				dismissSynthDialog();
			}
		});

		String path;
		if (type == 2) {
			path = "works_offline/bgmusic_ugc";
		} else {
			path = "works_offline";
		}
		synthTask.upload(audioFile, path);
	}

	/**
	 * Encoding fills the first segment: current 5 of total 10 gives 30*5/10 = 15.
	 */
	@Override
	public void onProgress(int current, int total, int stage) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (synthDialog != null) {
						synthDialog.setProgress(progressStart * current / total); // 编码阶段进度
					}
				}
			});
		}
	}

	@Override
	public void onSuccess(String outputPath, int code) {
		synthesizeWorks(synthInfo.cacheOutPutPath, 1);
	}

	/**
	 * Encoding failure ends the chain with a toast; payment is not dispatched.
	 */
	@Override
	public void onError(int code, int extra) {
		synthesizer = null;
		showToastRes(R.string.works_synth_error);
		dismissSynthDialog();
	}

	/**
	 * Needs an uploaded outputUrl. Synth type 8 is sent through H5WorksUpdateRequest; other types
	 * send the offline result and store an OfflineQryParm in the permanent cache. It returns false
	 * only when the offline request is sent, and the callers ignore the return value.
	 */
	private boolean submitOfflineWork() {
		if (synthInfo != null) {
			if (StringUtils.isNotEmpty(synthInfo.outputUrl)) {
				if (synthInfo.mSynthType != 8) {
					cancelOfflineRequest();
					offlineRequest = new WorksSynthRetOfflineRequest(null, workId, synthInfo.outputUrl, String.valueOf(synthInfo.mOutPutPathDuration), synthInfo.bgMusicOutputUrl);
					offlineRequest.send(activity);

					offlineQryParm = new OfflineQryParm(offlineRequest.getWorksId(), offlineRequest.getAudioUrl(), offlineRequest.getAudioDuration(), synthInfo.bgMusicOutputUrl);
					CacheForEverHelper.addOfflineWork(offlineQryParm);
					return false;
				} else {
					cancelMergeRequest();
					mergeRequest = new H5WorksUpdateRequest(null, workId, "", synthInfo.outputUrl);
					mergeRequest.send(activity);
				}
			}
		}
		return true;
	}

	private void cancelMergeRequest() {
		if (mergeRequest != null) {
			mergeRequest.cancel();
			mergeRequest = null;
		}
	}

	private void cancelOfflineRequest() {
		if (offlineRequest != null) {
			offlineRequest.cancel();
			offlineRequest = null;
		}
	}

	/**
	 * The dialog type passed to showLoadingDialog decides what a user cancel stops: 1 is the
	 * prepay flow, 2 is coin confirmation.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		int dt = ((DialogCallback) dialogInterface).getDialogType();
		switch (dt) {
			case 1:
				cancelPayHelper();
			break;
			case 2:
				cancelPayOrderDetail();
			break;
			default:
			break;
		}
	}

	/**
	 * Routes by request identity; replies from replaced or unknown requests fall through
	 * unhandled.
	 */
	@Override
	public void onResult(BaseHttpResult result, int actionId) {
		if (result.getHttpRequest() == orderDetailRequest) {		//生币支付确认
			onCoinsConfirmResult(result, actionId);
		} else if (result.getHttpRequest() == payQueryRequest) {
			onPayQueryResult(result, actionId);
		} else if (result.getHttpRequest() == offlineRequest) {
			onOfflineResult((BaseResult) result, actionId);
		}
	}

	/**
	 * Only a successful reply has an effect: it removes the cache record that submitOfflineWork
	 * stored.
	 */
	private void onOfflineResult(BaseResult result, int actionId) {
		if (actionId == 1) {
			UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
		} else if (actionId == 2) {
			UVoiceApplication.getInstance().getString(R.string.network_timeout);
		} else if (result.requestSuccess()) {
			CacheForEverHelper.removeOfflineWork(offlineQryParm);
		}
	}

	/**
	 * Only music with mType 1 is registered. The uploader name is the display name, falling back
	 * to the user id, and the track is identified by a hash of the local mp3 file.
	 */
	private void submitBgMix() {
		if (synthInfo != null) {
			if (isBgMusicUgc()) {
				cancelBgMix();
				String user = StringUtils.isNotEmpty(UserSession.getInstance().getDisplayName()) ? UserSession.getInstance().getDisplayName() : UserSession.getInstance().getUserId();
				bgMixRequest = new BgMusicUploadRequest(null, HashUtil.hashFile(synthInfo.mBgMMp3Path), user, bgMusic.music_name, bgMusic.audio_duration, synthInfo.bgMusicOutputUrl, "");
				bgMixRequest.send(activity);
			}
		}
	}

	private void cancelBgMix() {
		if (bgMixRequest != null) {
			bgMixRequest.cancel();
			bgMixRequest = null;
		}
	}

	public SynthInfo getSynthInfo() {
		return synthInfo;
	}

	/**
	 * Copies the cached output into the works folder, named after the order plus the suffix of the
	 * uploaded URL. This is skipped for synth type 8, for a missing file, and for unfinished
	 * orders, which have no genResult.
	 */
	private void saveWorkToLocal() {
		if (synthInfo != null && synthInfo.mSynthType != 8 && FileUtil.exists(synthInfo.cacheOutPutPath)) {
			if (genResult != null && genResult.payOrder != null && StringUtils.isNotEmpty(genResult.payOrder.order_name)) {
				FileUtil.copy(new File(synthInfo.cacheOutPutPath), new File(StorageDirs.getInstance().getWorksDir(), genResult.payOrder.order_name + UrlUtil.getSuffix(synthInfo.outputUrl)), false, true);
			}
		}
	}

	/**
	 * For the current poller, this stops polling, closes the loading dialog, offers a poll retry
	 * through the isPaid false branch, reports a stat and tells the host about a failure.
	 */
	@Override
	public void onSuccess(PayRetryTask task) {
		if(task == confirmHelper) {
			dismissLoadingDialog();
			cancelPayConfirmQuery();
			showQueryFailedDialog(false);
			reportPayStat("pay_order_detail", "", "2", UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
			if(listener != null) {
				listener.onPayFailed();
			}
		}
	}

	/**
	 * Handled like onSuccess but without notifying the host; a null errInfo is reported as a
	 * timeout.
	 */
	@Override
	public void onExhausted(BaseResult errInfo, PayRetryTask task) {
		if(task == confirmHelper) {
			dismissLoadingDialog();
			cancelPayConfirmQuery();
			showQueryFailedDialog(false);
			if (errInfo != null) {
				reportPayStat("pay_order_detail", errInfo.status, "1", errInfo.getMessage());
			} else {
				reportPayStat("pay_order_detail", "", "2", UVoiceApplication.getInstance().getString(R.string.network_timeout));
			}
		}
	}

	/**
	 * For the current poller, this is the completion path: it stops polling, submits the work and
	 * music, saves the local copy and opens the works with paySuccess true using the polled
	 * order's works_id.
	 */
	@Override
	public void onFailed(BaseResult result, PayRetryTask task) {
		if(task == confirmHelper) {
			cancelPayConfirmQuery();
			submitOfflineWork();
			submitBgMix();
			dismissLoadingDialog();
			saveWorkToLocal();
			if(listener != null) {
				listener.onOpenWorks(((Pay_order_detailResult)result).payOrder.works_id, true, false);
			}
		}
	}

	@Override
	public void onRetryCount(int count, int max, PayRetryTask task) {

	}

	@Override
	public void onRetryDelay(int delay, long millis, PayRetryTask task) {

	}

	/**
	 * Type 0 carries a server result whose status is reported as "1"; for any other type the
	 * result is not read and the failure is reported as "2".
	 */
	@Override
	public void onPrepayError(int type, String req, BaseResult result, String errMsg) {
		dismissLoadingDialog();
		showToast(errMsg);
		if (type == 0) {
			reportPayStat(req, result.status, "1", errMsg);
		} else {
			reportPayStat(req, "", "2", errMsg);
		}
	}

	/**
	 * The flow is cancelled once it has produced a result. A WeChat info reply goes to the WeChat
	 * SDK; any other reply is treated as a prepayment result for Huawei.
	 */
	@Override
	public void onPrepaySuccess(BaseResult result) {
		dismissLoadingDialog();
		cancelPayHelper();
		if (result instanceof App_weixin_pry_infoResult) {
			payWithWeixin((App_weixin_pry_infoResult) result);
		} else {
			payWithPrepayUrl((Pay_order_prepaymentRequest.Result) result);
		}
	}
}
