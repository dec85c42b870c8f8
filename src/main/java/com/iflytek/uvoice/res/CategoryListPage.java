/*
 * Shows the program's category groups in a pull-to-refresh list. When the content is ready, a
 * background task reads the cached result for key "1" and posts message 1510. handleMessage2 then
 * shows any cached categories and schedules an automatic refresh, whose onRefreshBegin sends the
 * network request. onResult shows fresh categories, caches them and hides the empty view, or shows
 * a failure view when nothing is on screen. categoryResult holds the last non-empty result and is
 * shared by the cache task, the message handler and onResult.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.Category;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.CategoryQryByProgRequest;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;
import com.iflytek.uvoice.res.adapter.AllCategoryAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Map;

public class CategoryListPage extends ActivityController implements View.OnClickListener,
        ResultCallback, AllCategoryAdapter.OnCategoryClickListener, PtrHandler {
    
    private PtrClassicFrameLayout refreshLayout;

    private View emptyView;

    private TextView emptyText;

    private ViewStub emptyStub;

    /**
     * The request in flight. onResult ignores any response whose request is not this object, so
     * cancelled or replaced requests are dropped.
     */
    private CategoryQryByProgRequest categoryRequest;
    
    /**
     * Last result with at least one category, from cache or network; an empty result never
     * replaces it.
     */
    private CategoryQryByProgResult categoryResult;

    private XRecyclerView categoryRecyclerView;

    private AllCategoryAdapter categoryAdapter;

    public CategoryListPage(AnimationActivity activity) {
        super(activity);
    }
    
    @Override
    protected View createContentView() {

        View contentView = View.inflate(activity, R.layout.activity_firstlevel_layout, null);
        categoryRecyclerView = (XRecyclerView) contentView.findViewById(R.id.xrecyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setHasFixedSize(false);
        categoryRecyclerView.setLayoutManager(manager);
        // Paging is off, so only pull-to-refresh reloads the list.
        categoryRecyclerView.setLoadingMoreEnabled(false);
        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.rotate_header_web_view_frame);
        // Horizontal drags do not start a pull, so sideways gestures are not taken as a refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(this);
        emptyStub = (ViewStub) contentView.findViewById(R.id.query_failed_view_stub);
        return contentView;
    }
    
    @Override
    protected void handleMessage2(Message message) {
        super.handleMessage2(message);
        // Posted by the cache task in onContentReady. Cached categories, if any, appear before the
        // network refresh starts.
        if (message.what == 1510) {
            if (categoryResult != null && categoryResult.categorySize() > 0) {
                showCategories(categoryResult.getCategoryMap());
            }

            finishRefreshDelayed();
        }
    }
    
    @Override
    protected void onContentReady() {
        super.onContentReady();

        // The cache is read off the main thread. The result returns through the message handler,
        // so views are touched only from there.
        CacheForEverHelper.execute(new Runnable() {

            @Override
            public void run() {
                CategoryQryByProgResult result = CacheForEverHelper.getCategoryByProg("1");
                if (result != null && result.categorySize() > 0) {
                    categoryResult = result;
                }

                // Sent even when the cache is empty, so the automatic refresh is always scheduled.
                messageHandler.sendEmptyMessage(1510);
            }
        });
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
            View header) {
        // Tests the recycler view rather than the passed content view, so a pull starts only when
        // the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, categoryRecyclerView,
                header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        requestCategories();
    }
    
    private void requestCategories() {
        // Cancelling first keeps at most one request alive across repeated pulls.
        cancelRequest();
        
        categoryRequest = new CategoryQryByProgRequest(this);
        categoryRequest.postRequest(activity);
    }
    
    @Override
    public void onResult(BaseHttpResult result, int type) {
        // Ends the refresh animation before the stale-response check, so even an ignored response
        // stops the header.
        refreshLayout.refreshComplete();

        if (result == null || result.getHttpRequest() != categoryRequest) {
            return;
        }

        // Types 1 and 2 are handled alike. Categories already held stay as they are; otherwise the
        // network failure text is shown.
        if (type == 1) {
            if (categoryResult != null && categoryResult.categorySize() > 0) {
                
            } else {
                showEmptyState(true, true);
            }
        } else if (type == 2) {
            if (categoryResult != null && categoryResult.categorySize() > 0) {
                
            } else {
                showEmptyState(true, true);
            }
        } else {
            // Any other type is taken as a response body and cast to CategoryQryByProgResult.
            CategoryQryByProgResult currentResult = (CategoryQryByProgResult) result;

            if (currentResult.requestSuccess()) {
                if (currentResult.categorySize() > 0) {
                    showEmptyState(false, false);
                    // Only a successful, non-empty result replaces the shown data and overwrites
                    // the cache under key "1".
                    categoryResult = currentResult;
                    showCategories(categoryResult.getCategoryMap());
                    CacheForEverHelper.cacheCategoryByProg(currentResult, "1");
                } else {
                    // A successful but empty reply shows the try-again text and hides the list,
                    // even if earlier categories are still in the adapter.
                    showEmptyState(true, false);
                }
            } else {
                showEmptyState(true, false);
            }
        }
        

    }
    
    private void showCategories(Map<String, List<Category>> categories) {

        if (categories == null || categories.isEmpty()) {
            return;
        }

        // The adapter is created with the first data and reused after that, so later results only
        // swap its data.
        if (categoryAdapter == null) {
            categoryAdapter = new AllCategoryAdapter(activity, categories, this);
            categoryRecyclerView.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.updateData(categories);
        }
    }
    
    private void showEmptyState(boolean isFailed, boolean isNetWorkTask) {
        if (isFailed) {
            ensureEmptyView();
            // If the stub was never found, no empty view exists and the list visibility is left
            // unchanged.
            if (emptyText != null && emptyView != null) {
                if (isNetWorkTask) {
                    emptyText.setText(R.string.net_fail_tip);
                } else {
                    emptyText.setText(R.string.no_resource_try_click_again);
                }

                categoryRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            categoryRecyclerView.setVisibility(View.VISIBLE);
            if(emptyView != null){
                emptyView.setVisibility(View.GONE);
            }
        }
    }
    
    private void ensureEmptyView() {
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            // Clearing the stub makes inflation happen once, since a ViewStub can be inflated only
            // one time.
            emptyStub = null;
        }
    }
    
    private void cancelRequest() {
        if (categoryRequest != null) {
            categoryRequest.cancel();
            categoryRequest = null;
        }
    }
    

    @Override
    public void onClick(View v) {
        if (v == emptyView) {
            // Tapping the empty view hides it and retries through the same delayed automatic
            // refresh.
            finishRefreshDelayed();
        }
    }
    
    private void finishRefreshDelayed() {
        if (refreshLayout != null) {
            showEmptyState(false, false);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 600 ms later; autoRefresh triggers onRefreshBegin, which sends the
                    // request.
                    refreshLayout.autoRefresh();
                }
            }, 600);
        }
    }

    @Override
    public void onCategoryClick(Category category, int position) {
        if (category != null) {
            // Category id "1" opens the full category list. Any other id opens that category's
            // detail page, with the category passed as an extra.
            if ("1".equals(category.category_id)) {
                Intent intent = new Intent(activity, AllCategoryActivity.class);
                activity.startActivityDefaultAnim(intent);
            } else {
                Intent intent = new Intent(activity, CategoryDetailActivity.class);
                intent.putExtra("extra_category", category);
                activity.startActivityDefaultAnim(intent);
            }
        }
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Override
    public void onDialogItemClick(DialogCallback dialog, int position) {
    }

}
