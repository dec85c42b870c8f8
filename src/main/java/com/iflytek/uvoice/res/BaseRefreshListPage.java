/*
 * Abstract base page that shows a paged server list inside a pull-to-refresh frame wrapping an
 * XRecyclerView, with an empty/error view inflated from a ViewStub when needed. Subclasses build
 * the requests and render the data; this class decides when requests start and how their results
 * change the screen. Startup passes through CacheForEverHelper.execute to registerReceiver4, then
 * message 1510 to unregisterReceiver4, which by default scrolls up and auto-refreshes. Pulling
 * down calls onRefreshBegin and reaching the end calls onLoadMore. Results come back through
 * onResult and are accepted only if they belong to the request still stored in refreshRequest or
 * loadMoreRequest, and pageResult keeps the merged pages.
 */
package com.iflytek.uvoice.res;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.http.BasePagePostResult;
import com.iflytek.domain.http.PagedRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class BaseRefreshListPage extends BasePlayerPage implements View.OnClickListener, ResultCallback, XRecyclerView.LoadingListener, PtrHandler {
    protected XRecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected PtrClassicFrameLayout refreshLayout;
    protected ViewStub emptyViewStub;
    protected View emptyView;
    protected TextView emptyTextView;
    /**
     * These two fields hold the in-flight requests, and onResult matches results to them by
     * reference. Cancelling or replacing a request therefore makes any late result for it fall
     * through unhandled.
     */
    protected PagedRequest refreshRequest;
    protected PagedRequest loadMoreRequest;
    /**
     * Null until the first successful non-empty refresh. Load-more starts only when it is set and
     * hasMore is true. Failure paths check its size to decide whether to replace the list with the
     * empty view.
     */
    protected BasePagePostResult pageResult;


    public BaseRefreshListPage(AnimationActivity activity) {
        super(activity);
    }


    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.refreshlistview_layout, null);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);


        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(this);//设置上下拉的监听器

        // The stub is only inflated on the first error or empty result, by inflateEmptyView.
        emptyViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);
        return view;
    }

    protected void onContentReady() {
        // Runs the subclass work off the main thread, then posts 1510 to continue on the handler
        CacheForEverHelper.execute(new Runnable() {
            public void run() {
                BaseRefreshListPage.this.registerReceiver4();
                BaseRefreshListPage.this.messageHandler.sendEmptyMessage(1510);
            }
        });
    }

    /**
     * Called on every refresh. The returned request's result is handled only if it reaches
     * onResult while it is still stored in refreshRequest.
     */
    public abstract PagedRequest createRefreshRequest();

    /**
     * Called only after a successful non-empty refresh, once pageResult has been replaced by this
     * result.
     */
    public abstract void showRefreshData(BasePagePostResult result);

    /**
     * Called with true just before showRefreshData on a successful non-empty refresh.
     */
    public abstract void setLoadingState(boolean loading);

    /**
     * Receives only the newly loaded page, after it has already been merged into pageResult.
     */
    public abstract void appendLoadMoreData(BasePagePostResult result);

    public abstract void registerReceiver4();

    /**
     * Default step run on message 1510 after onContentReady's work finishes: scroll to the top and
     * trigger a refresh. Subclasses may override it.
     */
    public void unregisterReceiver4() {
        scrollToTopAndRefresh();
    }

    @Override
    protected void handleMessage2(Message message) {
        // The super call comes first so the parent's handling of every message still runs.
        super.handleMessage2(message);
        if (message.what == 1510) {
            unregisterReceiver4();
        }

    }

    /**
     * Returns false when nothing has loaded yet or the last result says there are no more pages.
     * Any earlier load-more is cancelled first, so at most one is tracked.
     */
    public boolean loadMore() {
        if (pageResult != null && pageResult.hasMore()) {
            cancelLoadMoreRequest();
            loadMoreRequest = createLoadMoreRequest();
            loadMoreRequest.start(activity);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called only when pageResult is non-null and hasMore is true. The subclass chooses which page
     * to request.
     */
    public abstract PagedRequest createLoadMoreRequest();

    protected void cancelLoadMoreRequest() {
        if (loadMoreRequest != null) {
            loadMoreRequest.cancel();
            loadMoreRequest = null;
        }
    }

    @Override
    public void onLoadMore() {
        // When loadMore starts nothing, no result will come back through onResult. b() is called
        // here instead, the same call the result handlers make after a final page.
        if (!loadMore()) {
            recyclerView.b();
        }
    }

    protected void scrollToTopAndRefresh() {
        if (refreshLayout != null) {
            // Runs 600 ms later. autoRefresh goes through the PtrHandler to onRefreshBegin and
            // startRefresh, so this also issues a new refresh request. Nothing happens before
            // createContentView has set refreshLayout.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BaseRefreshListPage.this.recyclerView != null) {
                        BaseRefreshListPage.this.recyclerView.smoothScrollToPosition(0);
                    }

                    BaseRefreshListPage.this.refreshLayout.autoRefresh();
                }
            }, 600L);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks recyclerView rather than the passed content view, so a pull only starts when the
        // list itself is scrolled to the top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }


    protected void startRefresh() {
        // Cancelling and replacing the field means a result from an older refresh no longer
        // matches refreshRequest and is ignored.
        cancelRefreshRequest();
        this.refreshRequest = this.createRefreshRequest();
        this.refreshRequest.start(this.activity);
    }

    protected void cancelRefreshRequest() {
        if (this.refreshRequest != null) {
            this.refreshRequest.cancel();
            this.refreshRequest = null;
        }

    }

    @Override
    public void onRefreshBegin(PtrFrameLayout pptr) {

        startRefresh();

    }

    /**
     * With isError true the empty view is shown, using the network message when isNetError is true
     * and the retry message otherwise. If the stub gave no view, the list stays as it is. With
     * isError false the list is shown and any empty view is hidden.
     */
    protected void showEmptyState(boolean isError, boolean isNetError) {
        if (isError) {
            this.inflateEmptyView();
            if (this.emptyTextView != null && this.emptyView != null) {
                if (isNetError) {
                    this.emptyTextView.setText(R.string.net_fail_tip);
                } else {
                    this.emptyTextView.setText(R.string.no_resource_try_click_again);
                }

                // 8 and 0 are View.GONE and View.VISIBLE.
                this.recyclerView.setVisibility(8);
                this.emptyView.setVisibility(0);
            }
        } else {
            this.recyclerView.setVisibility(View.VISIBLE);
            if (this.emptyView != null) {
                this.emptyView.setVisibility(8);
            }
        }

    }

    /**
     * Returns true only on the call that actually inflates. The stub is dropped afterwards because
     * a ViewStub can be inflated only once.
     */
    protected boolean inflateEmptyView() {
        if (this.emptyView == null && this.emptyViewStub != null) {
            this.emptyView = this.emptyViewStub.inflate();
            this.emptyTextView = (TextView) this.emptyView.findViewById(R.id.empty_image);
            this.emptyView.setOnClickListener(this);
            this.emptyViewStub = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the empty view retries by scrolling up and auto-refreshing.
        if (view == emptyView) {
            scrollToTopAndRefresh();
        }

    }

    @Override
    public void onResult(BaseHttpResult result, int netWorkStatus) {
        // The casts assume every result for these requests is a BasePagePostResult.
        if (result.getHttpRequest() == this.refreshRequest) {
            this.handleRefreshResult((BasePagePostResult) result, netWorkStatus);
        } else if (result.getHttpRequest() == this.loadMoreRequest) {
            this.handleLoadMoreResult((BasePagePostResult) result, netWorkStatus);
        }


    }

    // netWorkStatus 1: network error, 2: timeout
    private void handleRefreshResult(BasePagePostResult result, int netWorkStatus) {
        // Completing first collapses the refresh header whatever the outcome.
        this.refreshLayout.refreshComplete();
        if (netWorkStatus == 1) {
            // On network error or timeout the old list stays on screen. The empty view appears
            // only when nothing was loaded before.
            if (this.pageResult == null || this.pageResult.size() <= 0) {
                this.showEmptyState(true, true);
            }
        } else if (netWorkStatus == 2) {
            if (this.pageResult == null || this.pageResult.size() <= 0) {
                this.showEmptyState(true, true);
            }
        } else if (result.requestSuccess()) {
            this.stopIfPlaying();
            if (result.size() > 0) {
                this.pageResult = result;
                this.showEmptyState(false, false);
                // Order of steps on success: a(), setLoadingState(true), showRefreshData, then b()
                // when no more pages remain or a(1) when more do.
                this.recyclerView.a();
                this.setLoadingState(true);
                this.showRefreshData(result);
                if (!this.pageResult.hasMore()) {
                    this.recyclerView.b();
                } else {
                    this.recyclerView.a(1);
                }
            } else {
                // A successful but empty refresh shows the retry message even when pageResult
                // still holds older items, and pageResult is left unchanged.
                this.showEmptyState(true, false);
            }
        } else if (this.pageResult == null || this.pageResult.size() <= 0) {
            this.showEmptyState(true, false);
        }
    }


    /**
     * Network error or timeout shows a toast and calls a(-1). A non-empty success merges into
     * pageResult before appending. An empty success calls b(). A server failure shows its message
     * and calls a(0). pageResult is expected to be set, since loadMore only starts when it is.
     */
    private void handleLoadMoreResult(BasePagePostResult losd, int netWorkStatus) {
        if (netWorkStatus == 1) {
            this.showToastRes(R.string.network_exception_retry_later);
            this.recyclerView.a(-1);
        } else if (netWorkStatus == 2) {
            this.showToastRes(R.string.network_timeout);
            this.recyclerView.a(-1);
        } else if (losd.requestSuccess()) {
            if (losd.size() > 0) {
                this.pageResult.merge(losd);
                this.appendLoadMoreData(losd);
                if (!this.pageResult.hasMore()) {
                    this.recyclerView.b();
                } else {
                    this.recyclerView.a(1);
                }
            } else {
                this.recyclerView.b();
            }
        } else {
            this.showToast(losd.getMessage());
            this.recyclerView.a(0);
        }
    }


}
