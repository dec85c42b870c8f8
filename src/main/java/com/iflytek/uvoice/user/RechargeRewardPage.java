/*
 * Shows the user's recharge recommendation rewards: a header with the coin amount and the user
 * count, and a paged list of recommendations with pull-to-refresh and load-more. onContentReady
 * first reads the cached result for the current user through CacheForEverHelper and posts message
 * 1510. handleMessage2 then draws that cache and starts a network refresh. Refresh and load-more
 * each keep one in-flight RechargeRecommendListRequest, and onResult routes each response by
 * request identity to handleRefreshResult or handleMoreResult. Those handlers update
 * recommendResult, the views and the cache, while the failed and empty views are inflated lazily
 * from ViewStubs.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BasePagePostResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.user.RechargeRecommendListRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.user.adapter.RecommendRewardAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;

/**
 * 充值推荐赏
 */
public class RechargeRewardPage extends ActivityController implements
        View.OnClickListener, ResultCallback, XRecyclerView.LoadingListener, PtrHandler {

    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;
    private View shengbiLayout;
    private View userLayout;
    private TextView shengbiCount;
    private TextView userCount;
    private ViewStub queryFailedStub;
    private View failedView;
    private TextView emptyImage;
    private ViewStub emptyStub;
    private View emptyView;
    private TextView noShengbiText;
    private TextView rewardTips;

    /**
     * Latest data, from the cache or the network, and null until something loads. Every view
     * method reads it, and getResultIntent returns it.
     */
    private Recharge_recommend_listResult recommendResult;

    private RecommendRewardAdapter rewardAdapter;

    public RechargeRewardPage(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.recommendreward_layout, null);
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        rewardTips = (TextView) contentView.findViewById(R.id.reward_tips);
        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // This page is the PtrHandler. checkCanDoRefresh decides whether a pull may start, and
        // onRefreshBegin sends the refresh request.
        refreshLayout.setPtrHandler(this);
        View headerView = LayoutInflater.from(activity).inflate(R.layout.recommendreward_header_layout, null);
        // bindHeader later fills these header views with the counts and sets their layout weights.
        shengbiLayout = headerView.findViewById(R.id.shengbi_layout);
        userLayout = headerView.findViewById(R.id.user_layout);
        shengbiCount = (TextView) headerView.findViewById(R.id.shengbi_count);
        userCount = (TextView) headerView.findViewById(R.id.user_count);
        recyclerView.a(headerView);
        queryFailedStub = (ViewStub) contentView.findViewById(R.id.query_failed_view_stub);
        emptyStub = (ViewStub) contentView.findViewById(R.id.recommend_empty_view_stub);
        // The default contact from resources is used unless the cached app config holds a
        // non-empty qq value.
        String qq = activity.getString(R.string.peiyinge_QQ);
        AppBaseConfigResult cfg = CacheForEverHelper.getAppBaseConfig();
        if (cfg != null && StringUtils.isNotEmpty(cfg.qq)) {
            qq = cfg.qq;
        }
        rewardTips.setText(String.format(activity.getString(R.string.agent_tips), activity.getString(R.string.app_name), qq));
        return contentView;
    }

    @Override
    protected void onContentReady() {
        // The cache read runs through CacheForEverHelper.execute and its result comes back as
        // message 1510, so the views are touched only in handleMessage2.
        CacheForEverHelper.execute(new Runnable() {
            @Override
            public void run() {
                recommendResult = CacheForEverHelper.getRechargeRecommendList(UserSession.getInstance().getUserId());
                messageHandler.obtainMessage(1510).sendToTarget();
            }
        });

    }

    @Override
    protected void handleMessage2(Message msg) {
        if (msg.what == 1510) {
            updateViews();
            // No cache at all, or a cache with either count above zero, gets the animated
            // autoRefresh. A cached result with zero total_count and zero total_user_count goes
            // straight to requestRefresh. That skips the showLoadState(false, false) call inside
            // autoRefresh, which would make the list visible over the empty view.
            if (recommendResult == null || (recommendResult.total_count > 0 || recommendResult.total_user_count > 0)) {
                autoRefresh();
            } else {
                requestRefresh();
            }
        }
    }

    /**
     * A null result changes nothing. If either count is above zero, the list is shown and the
     * header and rows are bound. Otherwise the empty view is inflated if needed and replaces the
     * list.
     */
    private void updateViews() {
        if (recommendResult != null) {
            if (recommendResult.total_count > 0 || recommendResult.total_user_count > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                bindHeader();
                updateAdapter();
            } else {
                inflateEmptyView();
                if (emptyView == null) {
                    return;
                }
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    private void bindHeader() {
        if (recommendResult != null) {
            // Both numbers share one font size, the smaller of their two buckets, so the counters
            // match. Example: a coin amount of 5000 gives 42 and a user count of 50 gives 54, so
            // both are drawn at 42 dp.
            int l1 = getCoinFontSize(NumberUtils.toInt(recommendResult.getCoinAmount()));
            int l2 = getCoinFontSize(recommendResult.total_user_count);
            int countFontSize = Math.min(l1, l2);

            //绑定声币数量
            String coinCt = recommendResult.getCoinAmount();
            SpannableString span1 = new SpannableString(String.format("", coinCt));
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(countFontSize, true);
            span1.setSpan(sizeSpan, 0, coinCt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            shengbiCount.setText(span1);

            String userCt = String.valueOf(recommendResult.total_user_count);
            SpannableString span2 = new SpannableString(String.format("", userCt));
            AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(countFontSize, true);
            span2.setSpan(sizeSpan1, 0, userCt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            userCount.setText(span2);

            // The integer ratio of digit counts sets the coin block's weight against the user
            // block's fixed 1. "12345" against "12" gives 5/2 = 2, "1234567" against "1" gives 7,
            // capped to 2, and any coin text under three characters is forced to 1. userCt comes
            // from String.valueOf of an int, so its length is at least 1 and the divisor is never
            // zero.
            int l = coinCt.length() / userCt.length();

            LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) shengbiLayout.getLayoutParams();
            LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) userLayout.getLayoutParams();
            p1.weight = l > 2 ? 2 : l;
            if (coinCt.length() < 3) {
                p1.weight = 1;
            }
            p2.weight = 1;
            shengbiLayout.setLayoutParams(p1);
            userLayout.setLayoutParams(p2);
        }
    }

    /**
     * Buckets go by number of digits. Below 100 gives 54, and each further digit drops the size by
     * 6, down to 24 for a million and above. Zero and negative values fall in the first bucket.
     */
    private int getCoinFontSize(int coins) {
        if (coins < 100) {
            return 54;
        } else if (coins < 1000) {
            return 48;
        } else if (coins < 10000) {
            return 42;
        } else if (coins < 100000) {
            return 36;
        } else if (coins < 1000000) {
            return 30;
        }
        return 24;
    }

    /**
     * The adapter is created on the first data and later receives new lists through setData, so
     * the recycler view keeps one adapter across refreshes.
     */
    private void updateAdapter() {
        if (recommendResult != null) {
            if (rewardAdapter == null) {
                rewardAdapter = new RecommendRewardAdapter(recommendResult.rechargeRecommends);
                recyclerView.setAdapter(rewardAdapter);
            } else {
                rewardAdapter.setData(recommendResult.rechargeRecommends);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // With no result yet, or with hasMore false, no request is sent and b() is called on the
        // list at once, as handleMoreResult does after the last page.
        if (!requestMoreIfAvailable()) {
            recyclerView.b();
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts only when the recycler view cannot scroll further up. Pulling in the
        // middle of the list scrolls it instead.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        requestRefresh();
    }

    private RechargeRecommendListRequest refreshRequest;

    private void requestRefresh() {
        // Any earlier refresh is cancelled and its field replaced. A late response from it then no
        // longer matches refreshRequest in onResult and is dropped.
        cancelRefreshRequest();
        // Refresh always asks for page 0. requestMoreIfAvailable passes page_number + 1 in the
        // same position and leaves the other arguments unchanged.
        refreshRequest = new RechargeRecommendListRequest(this, 20, 0, UserSession.getInstance().getUserId(), 3);
        refreshRequest.start(activity);
    }

    private void cancelRefreshRequest() {
        if (refreshRequest != null) {
            refreshRequest.cancel();
            refreshRequest = null;
        }
    }

    private RechargeRecommendListRequest moreRequest;

    private boolean requestMoreIfAvailable() {
        if (recommendResult != null && recommendResult.hasMore()) {
            cancelMoreRequest();
            // The next page is one past the page_number of the current result, so it advances only
            // after handleMoreResult merges a page into it.
            moreRequest = new RechargeRecommendListRequest(this, 20, recommendResult.page_number + 1,
                    UserSession.getInstance().getUserId(), 3);
            moreRequest.start(activity);
            return true;
        }
        return false;
    }

    private void cancelMoreRequest() {
        if (moreRequest != null) {
            moreRequest.cancel();
            moreRequest = null;
        }
    }

    /**
     * 显示加载失败状态
     */
    private void showLoadState(boolean show, boolean networkError) {
        // With show true, the failed view is inflated on first use, given a network-error or a
        // no-resource message, and shown in place of the list. With show false, the list is shown
        // and the failed view is hidden if it exists. A tap on the failed view calls autoRefresh.
        if (show) {
            inflateFailedView();
            if (emptyImage == null || failedView == null) {
                return;
            }

            if (networkError) {
                emptyImage.setText(R.string.net_fail_tip);
            } else {
                emptyImage.setText(R.string.no_resource_try_click_again);
            }
            recyclerView.setVisibility(View.GONE);
            failedView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (failedView != null) {
                failedView.setVisibility(View.GONE);
            }
        }
    }

    private void inflateFailedView() {
        // A ViewStub can be inflated only once. The stub reference is dropped afterwards, and
        // later calls reuse failedView.
        if (failedView == null && queryFailedStub != null) {
            failedView = queryFailedStub.inflate();
            emptyImage = (TextView) failedView.findViewById(R.id.empty_image);
            failedView.setOnClickListener(this);
            queryFailedStub = null;
        }
    }

    private void inflateEmptyView() {
        // This uses the same one-time inflation as inflateFailedView. Clearing emptyStub means the
        // empty view is built a single time.
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
            noShengbiText = (TextView) emptyView.findViewById(R.id.noshengbi);
            SpannableString s2 = new SpannableString("");
            AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(54, true);
            s2.setSpan(sizeSpan2, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            noShengbiText.setText(s2);
            emptyStub = null;
        }
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Override
    public void onClick(View v) {
        // The failed view gets this listener in inflateFailedView. A tap retries through the same
        // path the first load uses.
        if (v == failedView) {
            autoRefresh();
        }
    }

    /**
     * The failed view is hidden first. After 600 ms the frame's autoRefresh shows the header and
     * calls onRefreshBegin, so the request starts only then.
     */
    private void autoRefresh() {
        if (refreshLayout == null) {
            return;
        }
        showLoadState(false, false);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 600);
    }

    @Override
    public void onResult(BaseHttpResult baseResult, int i) {
        // Responses are matched against the current request fields, so a response from a cancelled
        // or replaced request reaches neither handler.
        if (baseResult.getHttpRequest() == refreshRequest) {
            handleRefreshResult((BasePagePostResult) baseResult, i);
        } else if (baseResult.getHttpRequest() == moreRequest) {
            handleMoreResult((BasePagePostResult) baseResult, i);
        }
    }

    /**
     * 刷新
     */
    private void handleRefreshResult(BasePagePostResult result, int scene) {
        // The header animation stops on every outcome. A failure shows the failed view only when
        // nothing is displayed yet; with earlier data on screen it stays silent.
        refreshLayout.refreshComplete();
        if (scene == 1) { // network error
            if (recommendResult == null || recommendResult.size() <= 0) {
                showLoadState(true, true);
            }
        } else if (scene == 2) { // timeout
            if (recommendResult == null || recommendResult.size() <= 0) {
                showLoadState(true, true);
            }
        } else if (result.requestSuccess()) {
            // A successful refresh replaces the whole result, including pages merged earlier. The
            // result is stored in the cache under the current user id for the next visit.
            this.recommendResult = (Recharge_recommend_listResult) result;
            recyclerView.a();
            updateViews();
            CacheForEverHelper.cacheRechargeRecommendList(recommendResult, UserSession.getInstance().getUserId());
            // hasMore decides which of the two list calls follows, the same choice
            // handleMoreResult makes after each page.
            if (!recommendResult.hasMore()) {
                recyclerView.b();
            } else {
                recyclerView.a(1);
            }
        } else {
            if (recommendResult == null || recommendResult.size() <= 0) {
                showLoadState(true, false);
            }
        }
    }

    /**
     * 更多
     */
    private void handleMoreResult(BasePagePostResult result, int scene) {
        // Load-more failures never show the failed view. A network failure or timeout gets a toast
        // and a(-1), and a server error toasts its message and calls a(0).
        if (scene == 1) { // network error
            showToastRes(R.string.network_exception_retry_later);
            recyclerView.a(-1);
        } else if (scene == 2) { // timeout
            showToastRes(R.string.network_timeout);
            recyclerView.a(-1);
        } else if (result.requestSuccess()) {
            // A non-empty page updates the paging state through merge, appends its rows with add,
            // and tells the adapter to redraw. An empty successful page ends load-more with b().
            if (result.size() > 0) {
                this.recommendResult.merge(result);
                this.recommendResult.add(((Recharge_recommend_listResult) result).rechargeRecommends);
                rewardAdapter.notifyDataSetChanged();
                if (!recommendResult.hasMore()) {
                    recyclerView.b();
                } else {
                    recyclerView.a(1);
                }
            } else {
                recyclerView.b();
            }
        } else {
            showToast(result.getMessage());
            recyclerView.a(0);
        }
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public Intent getResultIntent() {
        // Returns the last result under the key "result", or null when nothing has loaded.
        if (recommendResult != null) {
            Intent intent = new Intent();
            intent.putExtra("result", recommendResult);
            return intent;
        }
        return null;
    }

    @Override
    public void onDialogButton(DialogCallback dialog, int whichButton) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }


}
