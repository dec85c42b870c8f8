/*
 * Builds a tab that lists banners above real-voice scene tags, filling them from two network
 * requests that run side by side. createContentView inflates the layout, registers one holder
 * factory per model class, shows any cached banner model at once and starts both requests through
 * reloadData. Each request's callback stores its result in bannerModel or realModel, caches it,
 * and then falls through to LoadCompleteCallback, which decrements the shared pendingCount; the
 * call that brings it below one rebuilds the list from both models. Destroying the controller
 * cancels both requests.
 */
package com.iflytek.uvoice.res.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Tag;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.TagsRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.PlatformShareDialog;
import com.iflytek.uvoice.res.SpeakerListActivity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.scene.banner.BannerHolderFactory;
import com.iflytek.uvoice.res.scene.banner.CreateSceneBannerModel;
import com.iflytek.uvoice.res.scene.real.CreateSceneRealModel;
import com.iflytek.uvoice.res.scene.real.RealSceneHolderFactory;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RealSceneTab extends ActivityController {
    AnimationDrawable loadingAnimation;
    View loadingView, errorView, customServiceLayout;
    NestedScrollView contentScrollView;
    private LinearLayout contentLayout;
    private SparseArray<HolderFactory2> holderFactories;
    /**
     * Number of outstanding requests; reloadData sets it to 2 and each finished request takes one
     * off, so the list is rebuilt only after both have answered.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    private int scrollY;    // 滑动位置
    private BannersRequest bannersRequest = null;
    /**
     * Starts as an empty model; createContentView swaps in a cached one when present, and the
     * banner callback fills in its banners.
     */
    private CreateSceneBannerModel bannerModel = new CreateSceneBannerModel();
    private TagsRequest tagsRequest = null;
    CreateSceneRealModel realModel = new CreateSceneRealModel();
    private final NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldX, int oldY) {
            RealSceneTab.this.scrollY = scrollY;
        }
    };
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity == null)
                return;
            // Reads the Tag stored on the clicked view under that view's own id, so whatever binds
            // the view must store it with the same key.
            final Tag tag = (Tag) v.getTag(v.getId());
            Intent intent = new Intent();
            intent.setClass(activity, SpeakerListActivity.class);
            intent.putExtra("speaker_tag", tag);
            activity.startActivity(intent);
        }
    };
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Banner banner = (Banner) v.getTag(R.id.banner_colres_tag);
            if (banner != null) {
                openBanner(v, banner);
            }
        }
    };
    private final ResultCallback tagsCallback = new LoadCompleteCallback() {
        @Override
        public void onResult(BaseHttpResult result, int reqType) {
            // Loading UI is hidden on either outcome; a reqType of 0 is treated as success.
            loadingView.setVisibility(View.GONE);
            loadingAnimation.stop();
            if (reqType == 0) {
                contentScrollView.setVisibility(View.VISIBLE);
                TagsRequestResult requestResult = (TagsRequestResult) result;
                realModel.tags = requestResult.tags;
                // realModel is cached under its class name, unlike banners, which use the request
                // type as key.
                CacheForEverHelper.putCache(realModel.getClass().getName(), realModel, true);
                customServiceLayout.setVisibility(View.VISIBLE);
            } else {
                contentScrollView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
            }
            // Runs last so the pending count drops only after realModel holds the new tags.
            super.onResult(result, reqType);
        }
    };

    public RealSceneTab(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(activity, R.layout.scene_select_real_layout, null);
        customServiceLayout = view.findViewById(R.id.layout_custom_service);
        Button btnCustomService = (Button) view.findViewById(R.id.btn_custom_service);
        btnCustomService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlatformShareDialog shareDialog = new PlatformShareDialog(activity, null);
                shareDialog.show();
            }
        });
        loadingView = view.findViewById(R.id.layout_loading);
        loadingView.setVisibility(View.VISIBLE);
        errorView = view.findViewById(R.id.layout_networking_error);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.reload).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadData(true);
                    }
                });
        loadingAnimation = (AnimationDrawable) loadingView.findViewById(R.id.hourglass).getBackground();
        loadingAnimation.start();
        contentScrollView = view.findViewById(R.id.nestedScrollView);
        contentLayout = view.findViewById(R.id.ll_sc_content);
        contentScrollView.setVisibility(View.GONE);
        holderFactories = new SparseArray<>(2);
        // Factories are keyed by the model class's hashCode, and refreshList looks each item up by
        // the same key, so every model class put in a list needs an entry here.
        holderFactories.put(CreateSceneBannerModel.class.hashCode(),
                new BannerHolderFactory(bannerClickListener));
        holderFactories.put(CreateSceneRealModel.class.hashCode(),
                new RealSceneHolderFactory(activity, tagClickListener));
        ArrayList<Object> dataList = new ArrayList<>(2);
        // Shows a banner model left in the cache by an earlier load before any request answers;
        // the key is the same string later passed as banner type and used by BannerQueryCallback
        // as cache key.
        Object obj = CacheForEverHelper.get("真人配音场景");
        if (obj != null && CreateSceneBannerModel.class.isInstance(obj)) {
            bannerModel = (CreateSceneBannerModel) obj;
            dataList.add(obj);
        }
        refreshList(true, dataList, holderFactories);
        contentScrollView.setOnScrollChangeListener(scrollListener);
        reloadData(false);
        TextView tips = view.findViewById(R.id.tips);
        tips.setText(String.format(
                activity.getString(R.string.create_scene_anchor_tips),
                activity.getString(R.string.app_name)));
        return view;
    }

    private void refreshList(boolean needToTop, ArrayList<Object> dataList, SparseArray<HolderFactory2> holderFactories) {
        contentLayout.removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            // Each item's class must have a registered factory, otherwise holderFactory is null
            // here.
            HolderFactory2 holderFactory = holderFactories.get(dataList.get(i).getClass().hashCode());
            CommonRecyclerViewHolder holder = (CommonRecyclerViewHolder) holderFactory.createHolder(contentLayout);
            contentLayout.addView(holder.itemView);
            holder.bind(dataList.get(i), i);
        }
        if (needToTop) {
            scrollToTop(true);
        }
    }

    private void scrollToTop(boolean smooth) {
        // With smooth true the scroll happens whatever scrollY is; the only caller passes true.
        if (contentScrollView != null && (scrollY == 0 || smooth)) {
            contentScrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onDestroyController() {
        super.onDestroyController();
        // Cancels both in-flight requests after the base controller's teardown.
        cancelRequests();
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 配置数据
     */
    private void reloadData(boolean showLoading) {
        // showLoading is true only from the reload button, which swaps the error view back to the
        // loading animation; the first load skips this because createContentView already shows it.
        if (null != errorView && showLoading) {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
        // Set before either request starts, so that a fast callback cannot drive the count below
        // one early and trigger a premature rebuild.
        pendingCount.set(2);
        requestBanners("真人配音场景");
        requestTags();
    }

    private void onPartLoaded() {
        // Example: after reloadData the count is 2, and the first callback takes it to 1, so
        // nothing happens. The second callback takes it to 0 and the list is rebuilt with the
        // banner model first and the scene model second, without scrolling.
        if (pendingCount.decrementAndGet() < 1) {
            ArrayList<Object> list = new ArrayList(4);
            if (null != bannerModel)
                list.add(bannerModel);
            if (null != realModel)
                list.add(realModel);
            refreshList(false, list, holderFactories);
        }
    }

    private void requestBanners(String type) {
        cancelBannersRequest();
        bannersRequest = new BannersRequest(type, new BannerQueryCallback(type));
        bannersRequest.start(activity.getApplication());
    }

    private void cancelBannersRequest() {
        if (bannersRequest != null) {
            bannersRequest.cancel();
            bannersRequest = null;
        }
    }

    private void openBanner(View view, Banner banner) {
        Context ctx = view.getContext();
        // Banners with an empty link do nothing.
        if (!StringUtils.isNotEmpty(banner.link_url)) {
            return;
        }
        if (activity == null)
            return;
        // 如果open the URL in web page
        Intent intent = null;
        if (banner.link_url.startsWith("http://") || banner.link_url.startsWith("https://")) {
            intent = new Intent(ctx, CommonH5Activity.class);
            intent.putExtra("link_url", banner.link_url);
            intent.putExtra("title"
                    , banner.banner_title);
        } else {
            // Not web, //启动页解析URL
            intent = new Intent(ctx, StartUpClientTransitActivity.class);
            intent.setData(Uri.parse(banner.link_url));
        }
        activity.startActivityDefaultAnim(intent);
    }

    private void requestTags() {
        if (activity == null) {
            return;
        }
        // Like requestBanners, a previous tags request is cancelled before being replaced.
        if (null != tagsRequest) {
            cancelTagsRequest();
        }
        tagsRequest = new TagsRequest(2, tagsCallback);
        tagsRequest.start(activity.getApplicationContext());
    }

    private void cancelTagsRequest() {
        if (tagsRequest != null) {
            tagsRequest.cancel();
            tagsRequest = null;
        }
    }

    public void cancelRequests() {
        cancelBannersRequest();
        cancelTagsRequest();
    }

    @Override
    public CharSequence getTitle() {
        return "选择真人配音类型";
    }

    @Override
    public void onDialogAction(DialogCallback dialog, int action) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Base callback whose only job is to report one finished request to onPartLoaded; subclasses
     * do their own work first and then call super.
     */
    class LoadCompleteCallback implements ResultCallback {
        @Override
        public void onResult(BaseHttpResult result, int reqType) {
            onPartLoaded();
        }
    }

    private class BannerQueryCallback extends LoadCompleteCallback {
        /**
         * Key under which successful banner results are cached; requestBanners passes the banner
         * type string, so the cached model is the one createContentView reads back.
         */
        private String cacheKey;

        public BannerQueryCallback(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onResult(BaseHttpResult result, int reqType) {
            cancelBannersRequest();
            if (reqType == 0) {
                Banners_qryResult requestResult = (Banners_qryResult) result;
                if (bannerModel == null) {
                    bannerModel = new CreateSceneBannerModel();
                }

                bannerModel.banners = requestResult.banners;
                CacheForEverHelper.putCache(cacheKey, bannerModel, true);
            }
            // Runs for both outcomes, so a failed banner request still counts toward pendingCount
            // and the list is rebuilt with whatever banners were held before.
            super.onResult(result, reqType);
        }
    }
}
