/*
 * Shows a paged, refreshable list of the current user's pay orders: either the unfinished ones or
 * the consumption history, as chosen by the constructor flag. A page is first read from a per-user
 * cache into pageResult. Fresh first pages are written back to that cache, and later pages are
 * appended to pageResult and pushed to the adapter. Each row offers a cancel action and a detail
 * action. Cancel sends the reason picked in a bottom dialog and then refreshes. Detail fetches the
 * order and opens the pay screen, and any activity result triggers a refresh.
 */
package com.iflytek.uvoice.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BasePagePostResult;
import com.iflytek.domain.http.PagedRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.pay.Pay_order_Detail_Unfinished_Request;
import com.iflytek.uvoice.http.request.pay.PayOrderCancelRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderListRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.res.BaseRefreshListPage;
import com.iflytek.uvoice.user.viewholder.ConsumptionItemViewHolder;
import com.iflytek.uvoice.user.viewholder.ConsumptionItemViewHolderFactory;
import com.uvoice.peiyinsoftware.R;

public class PayOrderListFragment extends BaseRefreshListPage {
    /**
     * Picks one of two lists. It chooses the cache read and written, the flag sent in
     * PayOrderListRequest and the title.
     */
    private boolean unfinished;
    /**
     * Built lazily on the first setLoadingState call that finds a non-null pageResult, and reused
     * on every later call.
     */
    private CommonRecyclerViewAdapter<PayOrder> adapter;

    public PayOrderListFragment(AnimationActivity _activity, boolean _unfinished) {
        super(_activity);
        this.unfinished = _unfinished;
    }

    /**
     * Seeds pageResult from the per-user cache, either the unfinished or the consumption cache as
     * the flag says, so setLoadingState has something to bind.
     */
    @Override
    public void registerReceiver4() {
        if (unfinished) {
            pageResult = CacheForEverHelper.getUnfinishedOrders(UserSession.getInstance().getUserId());
        } else {
            pageResult = CacheForEverHelper.getConsumptionOrders(UserSession.getInstance().getUserId());
        }
    }

    /**
     * The loading argument is ignored. The method only binds pageResult's orders to the list and
     * does nothing while pageResult is null.
     */
    @Override
    public void setLoadingState(boolean loading) {
        if (pageResult != null) {
            if (adapter == null) {
                SparseArray holders = new SparseArray<>();
                // Only one view holder factory is registered, keyed by the hash code of PayOrder's
                // class. Its listener routes the row's cancel and detail taps back to this page.
                holders.put(PayOrder.class.hashCode(),
                        new ConsumptionItemViewHolderFactory(new ConsumptionItemViewHolder.ItemListener() {
                            @Override
                            public void onCancelClick(final PayOrder order) {
                                showCancelDialog(order);
                            }

                            @Override
                            public void onDetailClick(PayOrder order) {
                                openOrderDetail(order);
                            }
                        }));
                adapter = new CommonRecyclerViewAdapter<>(
                        ((Pay_order_listResult) pageResult).payOrders,
                        holders);
                recyclerView.setAdapter(adapter);
            } else {
                // Refills the adapter's own item list in place and then notifies, instead of
                // building a new adapter.
                adapter.getItems().clear();
                adapter.getItems().addAll(((Pay_order_listResult) pageResult).payOrders);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the order's details by id. Only a non-null result opens the pay screen, so a call
     * that yields no result leaves the user on the list.
     */
    private void openOrderDetail(PayOrder pay_order) {
        Pay_order_Detail_Unfinished_Request request = new Pay_order_Detail_Unfinished_Request(new ResultCallback() {

            @Override
            public void onResult(BaseHttpResult result, int httpStatusCode) {
                if (result != null) {
                    startPayActivity((Pay_order_Detail_Unfinished_Request.Result) result);
                }
            }
        }, pay_order.id);
        request.start(activity);
    }

    private void startPayActivity(Pay_order_Detail_Unfinished_Request.Result result) {
        Intent pay = new Intent(activity, PayOrderActivity.class);
        pay.putExtra("payorder_detail", result);
        // Whatever the pay screen returns, onActivityResultHandled refreshes the list, so a paid
        // order leaves the unfinished list on return.
        activity.startActivityForResult(pay, 10011);
    }

    /**
     * The dialog sits at the bottom of the screen. Tapping action0 to action3 sends that view's
     * text as the cancel reason. Every tap, action4 included, dismisses the dialog, and action4
     * only closes it.
     */
    private void showCancelDialog(final PayOrder order) {
        final View view = LayoutInflater.from(this.activity).inflate(R.layout.order_cancel_ask_dlg, null);
        final AlertDialog dialog = new AlertDialog.Builder(this.activity, R.style.DialogTheme)
                .setView(view)
                .create();
        dialog.show();
        // The gravity is changed on the window after show(), which moves the shown dialog to the
        // bottom edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case android.support.v4.R.id.action0:
                    case R.id.action1:
                    case R.id.action2:
                    case R.id.action3:
                        PayOrderCancelRequest request = new PayOrderCancelRequest(new ResultCallback() {
                            @Override
                            public void onResult(
                                    BaseHttpResult result, int httpStatusCode) {
                                // Refreshes whatever the outcome of the cancel request, so the
                                // list always reloads from the server afterwards.
                                startRefresh();
                            }
                        }, order, ((TextView) v).getText().toString());
                        request.start(PayOrderListFragment.this.activity);
                        break;
                }
                dialog.dismiss();
            }
        };

        view.findViewById(android.support.v4.R.id.action0).setOnClickListener(onClickListener);
        view.findViewById(R.id.action1).setOnClickListener(onClickListener);
        view.findViewById(R.id.action2).setOnClickListener(onClickListener);
        view.findViewById(R.id.action3).setOnClickListener(onClickListener);
        view.findViewById(R.id.action4).setOnClickListener(onClickListener);
    }

    /**
     * Only persists a fresh first page to the matching per-user cache. A null result, or one that
     * is not a Pay_order_listResult, is not cached.
     */
    @Override
    public void showRefreshData(BasePagePostResult ret) {
        if (ret != null) {
            if (ret instanceof Pay_order_listResult) {
                if (unfinished) {
                    CacheForEverHelper.cacheUnfinishedOrders(((Pay_order_listResult) ret), UserSession.getInstance().getUserId());
                } else {
                    CacheForEverHelper.cacheConsumptionOrders(((Pay_order_listResult) ret), UserSession.getInstance().getUserId());
                }
            }
        }
    }

    @Override
    public void appendLoadMoreData(BasePagePostResult ret) {
        // Merges the new page into pageResult and hands the merged list to the adapter. This needs
        // setLoadingState to have already created the adapter.
        if (ret != null && ret instanceof Pay_order_listResult) {
            ((Pay_order_listResult) pageResult).addList(((Pay_order_listResult) ret).payOrders);
            adapter.setItems(((Pay_order_listResult) pageResult).payOrders);
        }
    }


    @Override
    public CharSequence getTitle() {
        return activity.getString(unfinished ? R.string.minetab_uncomplete_deals : R.string.minetab_comsumption);
    }

    @Override
    public void onDialogClick(DialogCallback dlg, int which) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        startRefresh();
    }

    @Override
    public PagedRequest createRefreshRequest() {
        // A refresh always asks for page 0 with 20 orders per page.
        return new PayOrderListRequest(unfinished, this, 0, 20);
    }

    @Override
    public PagedRequest createLoadMoreRequest() {
        // Asks for the page after the last one held. For example, page_number 0 requests page 1,
        // still 20 per page.
        return new PayOrderListRequest(unfinished, this, pageResult.page_number + 1, 20);
    }
}
