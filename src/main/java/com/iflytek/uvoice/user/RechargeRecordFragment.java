/*
 * Lists the user's recharge orders in a paged, refreshable list backed by a per-user cache.
 * registerReceiver4 seeds pageResult from the cache, and setLoadingState binds pageResult to the
 * adapter. showRefreshData stores a fresh first page in the cache, and appendLoadMoreData adds
 * later pages to the list already held.
 */
package com.iflytek.uvoice.user;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BasePagePostResult;
import com.iflytek.domain.http.PagedRequest;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.pay.RechargeOrderListRequest;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;
import com.iflytek.uvoice.res.BaseRefreshListPage;
import com.iflytek.uvoice.user.adapter.RechargeRecordAdapter;
import com.uvoice.peiyinsoftware.R;

public class RechargeRecordFragment extends BaseRefreshListPage {

	private RechargeRecordAdapter adapter;

	/**
	 * Only activity is passed on; context and application are not used.
	 */
	public RechargeRecordFragment(Context context, Application application, AnimationActivity activity) {
		super(activity);
	}

	@Override
	public void onDialogClick(DialogCallback dialog, int which) {}

	@Override
	public void onCancel(DialogInterface dialog) {}

	@Override
	public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {}

	@Override
	public void registerReceiver4() {
		pageResult = CacheForEverHelper.getRechargeRecords(UserSession.getInstance()
				.getUserId());
	}

	@Override
	public void setLoadingState(boolean issucceed) {
		if (pageResult != null) {
			// The adapter is created once and afterwards only given the current order list.
			if (adapter == null) {
				adapter = new RechargeRecordAdapter(
						((Recharge_order_listResult) pageResult).rechargeOrders);
				recyclerView.setAdapter(adapter);
			}
			else {
				adapter.setData(((Recharge_order_listResult) pageResult).rechargeOrders);
			}
		}
	}

	@Override
	public void showRefreshData(BasePagePostResult result) {
		if (result != null && result instanceof Recharge_order_listResult) {
			// Refresh results are only cached here; this method does not replace pageResult.
			CacheForEverHelper.cacheRechargeRecords((Recharge_order_listResult) result,
					UserSession.getInstance().getUserId());
		}
	}

	@Override
	public void appendLoadMoreData(BasePagePostResult result) {
		if (result != null && result instanceof Recharge_order_listResult) {
			((Recharge_order_listResult) pageResult).addList(((Recharge_order_listResult) result).rechargeOrders);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public PagedRequest createLoadMoreRequest() {
		// Requests the page after the last one held, 20 orders each; for example, page_number 2
		// gives page 3.
		return new RechargeOrderListRequest(this, pageResult.page_number + 1, 20);
	}

	@Override
	public PagedRequest createRefreshRequest() {
		// Refresh always starts again from page 0.
		return new RechargeOrderListRequest(this, 0, 20);
	}

	@Override
	public CharSequence getTitle() {
		return UVoiceApplication.getInstance().getString(R.string.recharge_record);
	}
}
