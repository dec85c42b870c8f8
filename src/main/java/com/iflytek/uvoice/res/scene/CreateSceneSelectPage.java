/*
 * Shows the dubbing-scene chooser as a scroll view of up to three sections: banner, drafts and the
 * scene list. Three requests are started together, each counted down through pendingLoads, and the
 * sections are rebuilt only when all three have answered. Views come from item factories keyed by
 * the class hashCode of each model. A cached banner model is shown at once while the requests run.
 * Tapping a scene starts two more requests, counted by pendingSceneLoads, for a default speaker
 * and background music, and when both have answered the work page is opened.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.config.UserSession;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.BgMusicListRequest;
import com.iflytek.uvoice.http.request.SceneListRequest;
import com.iflytek.uvoice.http.request.SpeakerListRequest;
import com.iflytek.uvoice.http.request.user.UserDraftsListRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.ScenesRequestResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.iflytek.uvoice.res.scene.banner.BannerHolderFactory;
import com.iflytek.uvoice.res.scene.banner.CreateSceneBannerModel;
import com.iflytek.uvoice.res.scene.draft.CreateSceneDraftModel;
import com.iflytek.uvoice.res.scene.draft.CreateSceneDraftModelViewHolder;
import com.iflytek.uvoice.res.scene.draft.DraftHolderFactory;
import com.iflytek.uvoice.res.scene.virtual.CreateSceneVirtualModel;
import com.iflytek.uvoice.res.scene.virtual.CreateSceneVirtualModelFactory;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 合成配音场景选择页面
 */
public class CreateSceneSelectPage extends ActivityController
{
    /** 加载中.... */
    View loadingView, errorView;
    /** 加载动画 */
    AnimationDrawable hourglassAnim;
    /** 主内容区 */
    private LinearLayout contentLayout;
    /** 滚动区域 */
    NestedScrollView scrollView;
    /** 异步请求个数统计 */
    private AtomicInteger pendingLoads = new AtomicInteger(0);
    /** 场景点击后的异步请求个数统计 */
    private AtomicInteger pendingSceneLoads = new AtomicInteger(0);
    /** banner请求 */
    private BannersRequest bannerRequest = null;
    /** banner的model */
    private CreateSceneBannerModel bannerModel = new CreateSceneBannerModel();
    /** 场景列表请求 */
    private SceneListRequest scenesRequest = null;

    /** 虚拟场景分类 */
    ArrayList<Scene> scenes;
    /** 虚拟场景 */
    CreateSceneVirtualModel virtualModel = new CreateSceneVirtualModel();
    /** 草稿箱请求 */
    private UserDraftsListRequest draftsRequest = null;
    /** 草稿箱的model */
    CreateSceneDraftModel draftModel = new CreateSceneDraftModel();
    /**
     * Set by SpeakerCallback and BgMusicCallback to the first item returned and never cleared, so
     * each keeps the last value fetched for any scene until a later lookup replaces it.
     */
    private Speaker speaker;
    private BgMusic bgMusic;
    /**
     * Each request is kept in a field so that starting a new one, its own callback, or
     * cancelAllRequests can cancel it and reset the field to null.
     */
    private SpeakerListRequest speakerRequest = null;
    private BgMusicListRequest bgMusicRequest = null;

    /** 当前的滚动高度 */
    private int scrollY;

    /**
     *  每个item对应的工序
     */
    private SparseArray<HolderFactory2> itemFactories;

    /**
     * 默认显示类型
     */
    private static int defaultViewType = 1;

    /**
     * The page only sets up its views in createContentView. Data loading starts from
     * onResumeController or the reload button.
     */
    public CreateSceneSelectPage(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        // The first state shows the loading view with its animation and hides both the scroll view
        // and the error view, until the scenes response decides which one to show.
        View view = View.inflate(activity, R.layout.scene_select_virtual_layout, null);
        scrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_sc_content);
        scrollView.setVisibility(View.GONE);

        loadingView = view.findViewById(R.id.layout_loading);
        loadingView.setVisibility(View.VISIBLE);

        //错误布局的点击事件
        errorView = view.findViewById(R.id.layout_networking_error);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true hides the error view and shows the loading animation again before
                // the three requests restart.
                loadData(true);
            }
        });
        //加载动画
        hourglassAnim = (AnimationDrawable) loadingView.findViewById(R.id.hourglass).getBackground();
        hourglassAnim.start();

        // Keys are Class.hashCode values, and renderItems looks a factory up with the same
        // expression on each item. So every model class put into an item list needs a matching
        // entry here.
        itemFactories = new SparseArray<>(3);
        itemFactories.put(CreateSceneBannerModel.class.hashCode(), new BannerHolderFactory(bannerClickListener));
        itemFactories.put(CreateSceneVirtualModel.class.hashCode(), new CreateSceneVirtualModelFactory(activity, sceneClickListener));
        itemFactories.put(CreateSceneDraftModel.class.hashCode(), new DraftHolderFactory(activity, draftClickListener));

        ArrayList<Object> items = new ArrayList<>(3);
        // The key matches the one requestBanners hands to BannerCallback, which writes the banner
        // model under it. The last banner is therefore drawn straight away, and later responses
        // fill that same model.
        Object cacheObj = CacheForEverHelper.get("合成配音场景");
        if (cacheObj != null && CreateSceneBannerModel.class.isInstance(cacheObj)) {
            bannerModel = (CreateSceneBannerModel) cacheObj;
            items.add(cacheObj);
        }
        // Passing true scrolls to the top whatever the current offset is.
        renderItems(true, items, itemFactories);

        scrollView.setOnScrollChangeListener(scrollListener);
        ((TextView)view.findViewById(R.id.tips)).setText(String.format(activity.getString(R.string.create_scene_virtual_tips), activity.getString(R.string.app_name)));
        return view;
    }

    /**
     * Clears the layout and creates a new holder for each item in list order, so the list order is
     * the on-screen order. Each holder's index is its position in the list.
     */
    private void renderItems(boolean scroll, ArrayList<Object> items, SparseArray<HolderFactory2> itemFactories) {
        contentLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            CommonRecyclerViewHolder holder = (CommonRecyclerViewHolder) itemFactories.get(items.get(i).getClass().hashCode()).createViewHolder(contentLayout);
            contentLayout.addView(holder.itemView);
            holder.bindData(items.get(i), i);
        }
        if (scroll) {
            scrollToTop(true);
        }
    }

    /**
     * When always is false, it scrolls only if the last recorded offset is 0. When always is true,
     * it scrolls in every case.
     */
    private void scrollToTop(boolean always) {
        if (scrollView != null && (scrollY == 0 || always)) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onResumeController() {
        super.onResumeController();
        // Reloads all three parts on resume without the loading view; refresh is false, so the
        // error and loading views are left as they are.
        loadData(false);
    }

    @Override
    public void onDestroyController() {
        super.onDestroyController();
        // Cancels all five kinds of request this page can start: banner, scenes, drafts, speaker
        // and music.
        cancelAllRequests();
    }

    /** 滚动事件.....*/
    private final NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Stores the latest vertical offset so scrollToTop can tell whether the user has
            // scrolled away from the top.
            CreateSceneSelectPage.this.scrollY = scrollY;
        }
    };

    /** 草稿箱点击事件....*/
    CreateSceneDraftModelViewHolder.DraftClickListener draftClickListener = new CreateSceneDraftModelViewHolder.DraftClickListener() {
        @Override
        public void onDraftClick(UserDrafts userDrafts) {
            CreateSceneSelectPage.this.openDraft(userDrafts);
        }
    };

    /** 场景item的点击事件*/
    private View.OnClickListener sceneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity != null) {
                // The scene must be stored as a tag on the view under the view's own id. The
                // placeholder "more" scene, whose number is -1, goes down this path as well.
                Scene scene = (Scene) v.getTag(v.getId());
                // The dialog stays up while the two lookups run. SceneItemCallback dismisses it
                // when the count reaches zero.
                showDialog(-1, false, defaultViewType);
                // The count is set before either request starts, so a fast first reply cannot
                // bring it to zero alone. A second tap cancels both requests and resets the count
                // to 2.
                pendingSceneLoads.set(2);
                requestSpeakers(scene);
                requestBgMusic(scene);
            }
        }
    };

    /** Banner的点击事件*/
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The banner is read from a fixed tag key, and a tap on a view without one does
            // nothing.
            Banner banner = (Banner) v.getTag(R.id.banner_colres_tag);
            if (banner != null) {
                openBanner(v, banner);
            }
        }
    };

    private void selectScene(Scene item) {
        openScene(item);
    }

    /** 进入制作页面*/
    private void openScene(Scene item) {
        if (activity != null) {
            Tag tag = new Tag();
            tag.setTagName(item.getSceneName());
            // Passes the last fetched speaker and background music into the work page, and uses the
            // scene name as the tag.
            Intent intent = CreateWorkPresenter.createIntent(activity, null, speaker, bgMusic, Integer.MIN_VALUE, null, null, tag, null, item, 1);
            // Scene launches send fromtype 0 with a custom slide animation. Draft launches below
            // use type 7, the application context and no animation.
            intent.putExtra("fromtype", 0);
            activity.startActivityWithAnim(intent, R.anim.push_down_in, R.anim.push_up_out);
        }
    }
    /** 打开草稿*/
    private void openDraft(UserDrafts draft) {
        if (activity != null) {
            Intent intent = CreateWorkPresenter.createIntent(activity.getApplicationContext(), null, null, null, Integer.MIN_VALUE, null, null, null, null, null, 7);
            intent.putExtra("draft", draft);
            activity.startActivity(intent);
        }
    }

    /** 加载所有数据，并刷新页面...*/
    private void loadData(final boolean refresh) {
        // The null check covers calls made before createContentView. The loading view is shown
        // again only on an explicit refresh.
        if(errorView!=null && refresh) {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            hourglassAnim.start();
        }
        // Set to 3 before the three requests start, one for each PartLoadCallback subclass. Each
        // requestX cancels its earlier request, so reloading resets the count instead of stacking
        // on old responses.
        pendingLoads.set(3);
        //请求banner
        requestBanners("合成配音场景");
        //请求场景类型列表
        requestScenes();
        //请求草稿
        requestDrafts();
    }

    private void onPartLoaded() {
        // Counts down 3 → 2 → 1 → 0, and only the reply that brings it to 0 rebuilds the page.
        // Using < 1 instead of == 0 means any extra reply after that also rebuilds.
        final int remain = pendingLoads.decrementAndGet();
        if (remain < 1) {
            // Sections are ordered banner, drafts, scenes. They are rendered even when a request
            // failed, and a failed part keeps whatever its model already held.
            ArrayList<Object> items = new ArrayList<>(4);
            if (bannerModel != null) {
                items.add(bannerModel);
            }
            if (draftModel != null) {
                items.add(draftModel);
            }
            if (virtualModel != null) {
                items.add(virtualModel);
            }
            renderItems(false, items, itemFactories);
        }
    }

    /**
     * 获取banner链接..
     * @param loc
     */
    private void requestBanners(String loc) {
        if (activity != null) {
            cancelBannerRequest();
            // The location string also serves as the banner's cache key.
            bannerRequest = new BannersRequest(loc, new BannerCallback(loc));
            bannerRequest.start(activity);
        }
    }
    /** 取消banner链接的请求*/
    private void cancelBannerRequest() {
        if (bannerRequest != null) {
            bannerRequest.cancel();
            bannerRequest = null;
        }
    }

    /**
     * 打开Banner跳转到的链接...
     * @param view
     * @param banner
     */
    private void openBanner(View view, Banner banner) {
        Context ctx = view.getContext();
        if (StringUtils.isNotEmpty(banner.link_url) && activity != null) {
            Intent intent;
            if ((!banner.link_url.startsWith("http://") && !banner.link_url.startsWith("https://"))) {
                intent = new Intent(ctx, StartUpClientTransitActivity.class);
                intent.setData(Uri.parse(banner.link_url));
            } else {
                intent = new Intent(ctx, CommonH5Activity.class);
                intent.putExtra("link_url", banner.link_url);
                intent.putExtra("title", banner.banner_title);
            }
            activity.startActivityDefaultAnim(intent);
        }
    }
    private final ResultCallback scenesCallback = new PartLoadCallback() {
        @Override
        public void onResult(BaseHttpResult result, int errorType) {
            // The loading view is hidden on success and failure alike. Only this response chooses
            // between the content and the error view, so banner or draft failures alone never show
            // the error.
            loadingView.setVisibility(View.GONE);
            hourglassAnim.stop();
            if (errorType == 0 && activity != null) {
                scrollView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                ScenesRequestResult scenesResult = (ScenesRequestResult) result;
                scenes = scenesResult.scenes;
                // 设置自己“虚拟场景”特殊数据
                if (virtualModel == null) {
                    virtualModel = new CreateSceneVirtualModel();
                }

                // A "more scenes" entry with number -1 is added after the server list; when the
                // result has no list, it is the only entry.
                Scene moreScene = new Scene();
                moreScene.setSceneName(activity.getString(R.string.more_scene));
                moreScene.setSceneIntro(activity.getString(R.string.please_wait));
                //虚拟场景带“敬请期待”
                moreScene.setSceneNo(-1);

                if (scenes == null) {
                    scenes = new ArrayList<>();
                }
                scenes.add(moreScene);

                //设置虚拟场景...
                virtualModel.scenes = scenes;
                // The scene model is cached under its class name, while the banner uses its
                // location string as the key.
                CacheForEverHelper.putCache(virtualModel.getClass().getName(), virtualModel, true);

            } else {
                scrollView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
            // The parent call comes last so that onPartLoaded renders the model that was just
            // updated.
            super.onResult(result, errorType);
        }
    };
    private void requestScenes() {
        if (activity != null) {
            cancelScenesRequest();
            scenesRequest = new SceneListRequest(scenesCallback);
            scenesRequest.start(activity.getApplicationContext());
        }
    }
    private void cancelScenesRequest() {
        if (scenesRequest != null) {
            scenesRequest.cancel();
            scenesRequest = null;
        }
    }

    /** 获取草稿列表*/
    private final ResultCallback draftsCallback = new PartLoadCallback() {
        @Override
        public void onResult(BaseHttpResult result, int errorType) {
            // This only releases the finished request's field, so the next loadData has no earlier
            // drafts request to cancel.
            cancelDraftsRequest();
            if (errorType == 0) {
                User_drafts_list_qryResult draftrRespGw = (User_drafts_list_qryResult) result;
                // The draft list is replaced only when the request succeeded and a user is logged
                // in. Otherwise the drafts shown before are kept.
                if (draftrRespGw.requestSuccess() && UserSession.getInstance().isLoggedIn()) {
                    if (draftModel != null) {
                        draftModel.userDraftsList = draftrRespGw.userDraftsList;
                    }
                }
            }
            super.onResult(result, errorType);
        }
    };

    private void requestDrafts() {
        if (activity != null) {
            cancelDraftsRequest();
            draftsRequest = new UserDraftsListRequest(draftsCallback, 0, 20, 2, 1);
            draftsRequest.start(activity.getApplicationContext());
        }
    }

    final void cancelDraftsRequest() {
        if (draftsRequest != null) {
            draftsRequest.cancel();
            draftsRequest = null;
        }
    }

    /**
     * The shared base for the three page sections: subclasses update their model first and then
     * call this, so each response counts down pendingLoads exactly once.
     */
    class PartLoadCallback implements ResultCallback {
        @Override
        public void onResult(BaseHttpResult result, int errorType) {
            onPartLoaded();
        }
    }

    /** 请求获取默认的主播***/
    private void requestSpeakers(Scene scene) {
        if (activity != null) {
            cancelSpeakersRequest();
            // Asks for speakers filtered by the scene name. Only the first one returned is used.
            speakerRequest = new SpeakerListRequest(0, 1, new SpeakerCallback(scene), scene.getSceneName(), 1, 0, 1, 0, 0);
            speakerRequest.start(activity.getApplicationContext());
        }
    }

    private void cancelSpeakersRequest() {
        if (speakerRequest != null) {
            speakerRequest.cancel();
            speakerRequest = null;
        }
    }
    /** 请求获取默认的背景音乐***/
    private void requestBgMusic(Scene scene) {
        if (activity != null) {
            cancelBgMusicRequest();
            // Asks for background music filtered by the scene name. Only the first track returned
            // is used.
            bgMusicRequest = new BgMusicListRequest(0, 1, false, new BgMusicCallback(scene), scene.getSceneName());
            bgMusicRequest.start(activity.getApplicationContext());
        }
    }
    private void cancelBgMusicRequest() {
        if (bgMusicRequest != null) {
            bgMusicRequest.cancel();
            bgMusicRequest = null;
        }
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDialogAction(DialogCallback callback, int action) {

    }

    /**
     * Safe to call more than once, since each cancel checks its field for null and then clears it.
     */
    public void cancelAllRequests() {
        cancelBannerRequest();
        cancelDraftsRequest();
        cancelScenesRequest();
        cancelBgMusicRequest();
        cancelSpeakersRequest();
    }

    @Override
    public CharSequence getTitle() {
        return "选择合成配音类型";
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Writes banner results into bannerModel and caches it under the location it was created with.
     */
    private class BannerCallback extends PartLoadCallback {
            private String bannerCacheKey;
            public BannerCallback(String bannerCacheKey) {
                super();
                this.bannerCacheKey = bannerCacheKey;
            }
            @Override
            public void onResult(BaseHttpResult result, int errorType) {
                // Releases the banner request field before updating the model.
                cancelBannerRequest();
                if (errorType == 0) {
                    Banners_qryResult bannerRes = (Banners_qryResult) result;
                    if (bannerModel == null) {
                        bannerModel = new CreateSceneBannerModel();
                    }
                    // Replaces only the banner list in the existing model, so views bound from the
                    // cached copy use the same object.
                    bannerModel.banners = bannerRes.banners;
                    CacheForEverHelper.putCache(bannerCacheKey, bannerModel, true);
                }
                super.onResult(result, errorType);
            }
    }

    /***
     *  回调一次后，判断是否都和执行完毕，都执行完毕则进入后面的页面..
     */
    private class SceneItemCallback implements ResultCallback {
        private final Scene scene;

        public SceneItemCallback(Scene scene) {
            this.scene = scene;
        }

        @Override
        public void onResult(BaseHttpResult result, int errorType) {
            // Example: a tap sets the count to 2, the speaker reply lowers it to 1, and the music
            // reply lowers it to 0, which dismisses the dialog and opens the scene. The order of
            // the two replies does not matter.
            final int count = pendingSceneLoads.decrementAndGet();
            if (count <= 0) {
                dismissDialog();
                selectScene(scene);
            }
        }
    }

    /** 获取默认主播回调...*/
    public class SpeakerCallback extends SceneItemCallback {
        public SpeakerCallback(Scene scene) {
            super(scene);
        }

        @Override
        public void onResult(BaseHttpResult result, int errorType) {
            if (errorType == 0) {
                SpeakersQryByCategResult speakersByCateg = (SpeakersQryByCategResult) result;
                // An empty or unsuccessful result leaves the speaker from an earlier scene in
                // place.
                if (speakersByCateg.requestSuccess() && speakersByCateg.size() > 0) {
                    speaker = speakersByCateg.speakers.get(0);
                }
            }
            super.onResult(result, errorType);
        }
    }

    /** 获取默认的背景音乐回调*/
    public class BgMusicCallback extends SceneItemCallback {
        public BgMusicCallback(Scene scene) {
            super(scene);
        }

        @Override
        public void onResult(BaseHttpResult result, int errorType) {
            if (errorType == 0) {
                Bgmusics_qry_by_categResult bgMusicsByCateg = (Bgmusics_qry_by_categResult) result;
                // An empty or unsuccessful result leaves the earlier background music in place,
                // just as for the speaker.
                if (bgMusicsByCateg.requestSuccess() && bgMusicsByCateg.size() > 0) {
                    bgMusic = bgMusicsByCateg.bgmusics.get(0);
                }
            }
            super.onResult(result, errorType);
        }
    }
}
