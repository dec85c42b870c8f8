/*
 * Builds a home screen as a vertical stack of sections (banners, categories, audio samples, video
 * templates) inside a pull-to-refresh scroll view. On creation it shows models restored from the
 * saved state or, on a fresh start, from a persistent cache. It then triggers a refresh that posts
 * five handler messages; each starts one network request whose callback updates a model, caches it
 * and decrements a shared counter. When the counter runs out, the section list is rebuilt, the
 * refresh header is closed and an Rx emitter fires, which after one second may show a one-time
 * guide popup over the category section. Scroll position drives the title bar's background alpha,
 * and player state callbacks repaint the play button that was tapped last.
 */
package com.iflytek.uvoice.res.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.ListUtils;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseNoTitleFragmentActivity;
import com.iflytek.controlview.popupwindow.CustomPopupWindow;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.rxjava.RxSchedulers;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;
import com.iflytek.uvoice.create.diyh5.works.H5RecommedFragment;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.ProtocolNavigator;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.VideoTemplatesQueryRequest;
import com.iflytek.uvoice.http.request.WorksListRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.res.BaseBusinessFragment;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.PlatformShareDialog;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.VideoTemplateActivity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.res.scene.SceneSelectActivity;
import com.iflytek.uvoice.utils.CollectionUtils;
import com.uvoice.peiyinsoftware.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Models are held in fields so the network callbacks, the cache and onSaveInstanceState all work
 * on the same instances; each section is rendered by looking up a holder factory by its model's
 * class hash code.
 */
public class HomeFragment extends BaseBusinessFragment{
    /**
     * Last vertical offset reported by scrollListener; scrollToTop(false) acts only while it is 0.
     */
    private int scrollY;
    /**
     * Created eagerly and only ever replaced by a non-null restored or cached model, so hasBanner
     * is always true and the banner section is always rendered.
     */
    HomeFragmentBannerModel bannerModel = new HomeFragmentBannerModel();
    /**
     * These stay null until restored, read from cache or filled by a successful response; the has*
     * checks treat null as an absent section.
     */
    HomeFragmentCategoryModel categoryModel;
    HomeFragmentAudioSimpleModel audioSimpleModel;
    HomeFragmentVideoModel videoModel;
    NestedScrollView scrollView;
    PtrClassicFrameLayout refreshLayout;
    private int bannerHeight;

    /**
     * Maps a model class's hashCode to the factory that builds its section view; every model class
     * put into an item list needs an entry here, since renderContent uses the lookup result
     * without a null check.
     */
    private SparseArray<HolderFactory2> adapters;
    /**
     * Outstanding refresh requests: set to 5 by startRefresh, decremented once by each request
     * callback and once more by finishRefresh.
     */
    private final AtomicInteger pendingRefreshCount = new AtomicInteger(0);

    /**
     * Kept apart from the map so showGuidePopup can use its view as the popup anchor.
     */
    private HomeCategoryHolderFactory categoryAdapter;
    /**
     * Set from a string resource; when false, video template responses are ignored.
     */
    boolean videoEnabled = true;

    @Override
    public void onAttach(Context context) {
        // The banner height computed next is the screen width divided by 1.94, e.g. 1080 px wide
        // gives 556.7, truncated to 556; it is the scroll range over which the title bar fades in.
        super.onAttach(context);
        //banner高度按屏幕宽度比例计算
        bannerHeight = (int) (context.getResources().getDisplayMetrics().widthPixels / 1.94f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "1" enables the video section.
        videoEnabled = TextUtils.equals("1", getString(R.string.support_video));
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title bar is looked up first because scrollListener recolours it; the guide and
        // customer-service buttons sit inside it.
        titleLine = view.findViewById(R.id.title_line);
        titleLine.findViewById(R.id.user_guide).setOnClickListener(userGuideListener);
        titleLine.findViewById(R.id.customer_service).setOnClickListener(customerServiceListener);
        refreshLayout = view.findViewById(R.id.rotate_header_web_view_frame);
        // Horizontal drags are ignored so sideways swipes inside the content don't start a
        // refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // The header stays visible while refreshing until finishRefresh calls refreshComplete.
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(ptrHandler);
        scrollView = view.findViewById(R.id.nestedScrollView);
        // Container that renderContent empties and refills on every render.
        contentLayout = view.findViewById(R.id.ll_sc_content);
        IDataTracker.reportEvent("", null);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Factories must be registered before any render, including the one just below with cached
        // or restored data.
        adapters = new SparseArray<>();
        adapters.put(HomeFragmentBannerModel.class.hashCode(), new BannerHolderFactory(bannerClickListener, sceneTypeTwoListener, sceneTypeOneListener));
        categoryAdapter = new HomeCategoryHolderFactory(categoryClickListener);
        adapters.put(HomeFragmentCategoryModel.class.hashCode(), categoryAdapter);
        adapters.put(HomeFragmentAudioSimpleModel.class.hashCode(), new AudioSimpleHolderFactory(audioPlayListener, worksClickListener));
        adapters.put(HomeFragmentVideoModel.class.hashCode(), new HomeVideoHolderFactory(videoDetailListener, videoTemplateClickListener));
        ArrayList<Object> items = new ArrayList<>();
        // Without a saved bundle the models come from the persistent cache, so the last fetched
        // content shows before the network refresh finishes.
        Object savedBannerModel = loadBannerModel(savedInstanceState);
        // The isInstance check rejects a missing object or one of another type; a section is added
        // only if its has* check also passes.
        if(savedBannerModel != null && HomeFragmentBannerModel.class.isInstance(savedBannerModel)){
            bannerModel = (HomeFragmentBannerModel) savedBannerModel;
            if(hasBanner(bannerModel)){
                items.add(savedBannerModel);
            }
        }
        Object savedCategoryModel = loadCategoryModel(savedInstanceState);
        if(savedCategoryModel != null && HomeFragmentCategoryModel.class.isInstance(savedCategoryModel)){
            categoryModel = (HomeFragmentCategoryModel)savedCategoryModel;
            if(hasCategories(categoryModel)){
                items.add(savedCategoryModel);
            }
        }
        Object savedAudioSimpleModel = loadAudioSimpleModel(savedInstanceState);
        if(savedAudioSimpleModel != null && HomeFragmentAudioSimpleModel.class.isInstance(savedAudioSimpleModel)){
            audioSimpleModel = (HomeFragmentAudioSimpleModel) savedAudioSimpleModel;
            if(hasAudioSimple(audioSimpleModel)){
                items.add(savedAudioSimpleModel);
            }
        }
        Object savedVideoModel = loadVideoModel(savedInstanceState);
        if(savedVideoModel != null && HomeFragmentVideoModel.class.isInstance(savedVideoModel)){
            videoModel = (HomeFragmentVideoModel) savedVideoModel;
            if(hasVideos(videoModel)){
                items.add(savedVideoModel);
            }
        }
        // Renders whatever was restored, possibly an empty list, and scrolls smoothly to the top.
        renderContent(true, items, adapters);
        // Auto-refresh happens only on a fresh start; after a state restore the restored models
        // are shown as they are. The refresh and the scroll listener installation are both
        // deferred by 50 ms through the refresh layout's message queue.
        if(savedInstanceState == null){
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                    scrollView.setOnScrollChangeListener(scrollListener);
                }
            }, 50);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            scrollToTop(false);
        }
    }

    /**
     * Skips the first onResume so it adds nothing to the smooth scroll already started in
     * onActivityCreated; later resumes call scrollToTop(false).
     */
    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        if(firstResume){
            firstResume = false;
        }else {
            scrollToTop(false);
        }
    }

    /**
     * Rebuilds the whole section list from scratch: each item gets a fresh holder from the factory
     * registered for its class, bound with its index, and a divider is inserted between neighbours
     * but not after the last. A new divider is inflated on each pass because one View can have
     * only one parent. Example: three items produce item, divider, item, divider, item. With
     * scrollTop set the view then scrolls smoothly to the top.
     */
    private void renderContent(boolean scrollTop, ArrayList<Object> items, SparseArray<HolderFactory2> adapters) {
        contentLayout.removeAllViews();
        View decorationView = null;
        for (int i = 0; i < items.size(); i++) {
            // Throws if the item's class has no factory in adapters, since get then returns null.
            CommonRecyclerViewHolder holder = (CommonRecyclerViewHolder) adapters.get(items.get(i).getClass().hashCode()).createHolder(contentLayout);
            contentLayout.addView(holder.itemView);
            holder.bindData(items.get(i), i);
            if(getActivity() != null){
                decorationView = LayoutInflater.from(getActivity()).inflate(R.layout.item_decoration_layout, null);
            }
            //添加分界线
            if (i != items.size() - 1 && decorationView != null){
                contentLayout.addView(decorationView);
            }
        }
        if(scrollTop){
            scrollToTop(true);
        }
    }

    /**
     * A smooth call always scrolls to the top; a non-smooth call does so only when the recorded
     * scrollY is 0, so a user who has scrolled down keeps the position on resume or re-show. Both
     * paths use smoothScrollTo.
     */
    private void scrollToTop(boolean smooth){
        if(scrollView != null && (scrollY == 0 || smooth)){
            scrollView.smoothScrollTo(0,0);
        }
    }

    /**
     * Each loader reads the persistent cache, keyed by the model's class name, on a fresh start,
     * or otherwise the bundle entry written by onSaveInstanceState; the result may be null and is
     * type-checked by the caller.
     */
    private Object loadBannerModel(Bundle savedInstanceState){
        if(savedInstanceState == null){
            return CacheForEverHelper.get(HomeFragmentBannerModel.class.getName(), HomeFragmentBannerModel.class);
        }
        return savedInstanceState.getSerializable("homefragment_banner");
    }
    private Object loadCategoryModel(Bundle savedInstanceState){
        if(savedInstanceState == null){
            return CacheForEverHelper.get(HomeFragmentCategoryModel.class.getName(), HomeFragmentCategoryModel.class);
        }
        return savedInstanceState.getSerializable("homefragment_category");
    }
    private Object loadAudioSimpleModel(Bundle savedInstanceState){
        if(savedInstanceState == null){
            return CacheForEverHelper.get(HomeFragmentAudioSimpleModel.class.getName(), HomeFragmentAudioSimpleModel.class);
        }
        return savedInstanceState.getSerializable("homefragment_audiosimple");
    }
    private Object loadVideoModel(Bundle savedInstanceState){
        if(savedInstanceState == null){
            return CacheForEverHelper.get(HomeFragmentVideoModel.class.getName(), HomeFragmentVideoModel.class);
        }
        return savedInstanceState.getSerializable("homefragment_video");
    }

    /**
     * Last play button tapped in the audio section and the pager position read from its tag; the
     * player callbacks repaint that button.
     */
    private PlayButton playingButton;
    private int playingPosition;

    @Override
    protected void onPlayerPrepared() {
        super.onPlayerPrepared();
        updatePlayButton(playingButton);
    }

    @Override
    protected void onPlayerStarted() {
        super.onPlayerStarted();
        updatePlayButton(playingButton);
    }

    @Override
    protected void onPlayerPaused() {
        super.onPlayerPaused();
        updatePlayButton(playingButton);
    }

    @Override
    protected void onPlayerStopped() {
        super.onPlayerStopped();
        updatePlayButton(playingButton);
    }

    @Override
    protected void onPlayerCompleted() {
        super.onPlayerCompleted();
        updatePlayButton(playingButton);
    }

    /**
     * Arms the counter before sending any message, so no callback can see it reach zero early. The
     * five messages 100005 to 100001 each start one request in handleMessage; the handler
     * processes them in send order, so the banner request starts first and the video request last.
     */
    private void startRefresh(){
        pendingRefreshCount.set(5);
        handler.sendEmptyMessage(100000 + 5);
        handler.sendEmptyMessage(100000 + 4);
        handler.sendEmptyMessage(100000 + 3);
        handler.sendEmptyMessage(100000 + 2);
        handler.sendEmptyMessage(100000 + 1);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 100000 is the completion signal sent by RefreshCountCallback; each other case launches
        // one request whose callback counts down pendingRefreshCount.
        switch (msg.what){
            case 100000://项数为0完成刷新
                finishRefresh();
                break;
            case 100005:
                new BannersRequest("", bannerCallback).start(getContext());
                break;
            case 100004:
                // Creates a stream whose emitter is kept in refreshEmitter. finishRefresh pushes
                // "complete" into it, and after a one-second delay the value reaches
                // showGuidePopup on the main thread. The stream is set up in the same message that
                // starts the category request.
                refreshDisposable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        refreshEmitter = emitter;
                    }
                }).delay(1, TimeUnit.SECONDS)
                        .compose(RxSchedulers.<String>applyScheduler(AndroidSchedulers.mainThread()))
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                LogUtil.debug("devuser", "收到刷新完成消息" + o);
                                showGuidePopup();
                            }
                        });

                // The category section uses the banners request too, with its own callback.
                new BannersRequest("", categoryCallback).start(getContext());
                break;
            case 100003:
                // Both works requests ask for five items from offset 0; type "2" fills the
                // human-voice list and "1" the synthesized list, as the inline notes say.
                new WorksListRequest("2", "", 0, 5, manAudioCallback).start(getContext());//真人
                break;
            case 100002:
                new WorksListRequest("1", "", 0, 5, robotAudioCallback).start(getContext());//合成
                break;
            case 100001:
                // Asks for four video templates from offset 0.
                new VideoTemplatesQueryRequest(null, "", 0, 4, videoCallback).start(getContext());
                break;
        }
    }
    //刷新结束后绘制界面
    private void finishRefresh(){
        // Reached through message 100000 after the callbacks have counted down to 0, so this
        // second decrement takes the counter below 1 and the screen is rebuilt; e.g. five results
        // take the counter from 5 to 0 and this call takes it to -1. Sections are added in the
        // fixed order banner, category, audio, video, each only if it has content.
        if (pendingRefreshCount.decrementAndGet() < 1){
            ArrayList<Object> objectArrayList = new ArrayList<>();
            if(hasBanner(bannerModel)){
                objectArrayList.add(bannerModel);
            }
            if (hasCategories(categoryModel)){
                objectArrayList.add(categoryModel);
                Banner tag = ListUtils.get(categoryModel.categories, 0);
                // If the first category's banner_type parses to 4, guideStatus becomes 0, the only
                // state in which showGuidePopup goes ahead.
                if (tag != null && 4 == NumberUtils.parseInt(tag.banner_type)) {
                    guideStatus = 0;
                }
            }
            if(hasAudioSimple(audioSimpleModel)){
                objectArrayList.add(audioSimpleModel);
            }
            if(hasVideos(videoModel)){
                objectArrayList.add(videoModel);
            }
            // Rendered without scrolling, so the user keeps the current position after a pull.
            renderContent(false, objectArrayList, adapters);
            onRefreshFinished();
            // Closes the header only if it is still showing.
            if (refreshLayout.isRefreshing()){
                refreshLayout.refreshComplete();
            }
            //通知刷新完成
            if(refreshEmitter != null) {
                // Emitting after the render means the guide popup can anchor to the category view
                // that renderContent has just created.
                LogUtil.debug("devuser", "发送刷新完成的消息");
                refreshEmitter.onNext("complete");
            }
        }
    }

    private View.OnClickListener userGuideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showUserGuide();
        }
    };
    private View.OnClickListener customerServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlatformShareDialog dialog = new PlatformShareDialog(activity, "");
            dialog.show();
        }
    };
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Banner holders store the Banner under the banner_colres_tag key; a click on a view
            // without it does nothing.
            Banner banner = (Banner) v.getTag(R.id.banner_colres_tag);
            if(banner != null){
                openBanner(v, banner);
            }

        }
    };
    private View titleLine;
    /**
     * Both scene listeners open the scene selection screen; they differ in the scene type extra (2
     * or 1) and, for type 1, an added source marker.
     */
    private View.OnClickListener sceneTypeTwoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getContext(), SceneSelectActivity.class);
            intent.putExtra("scene type", 2);
            launchActivity(intent);
            IDataTracker.reportEvent("", null);
        }
    };
    private View.OnClickListener sceneTypeOneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getContext(), SceneSelectActivity.class);
            intent.putExtra("scene type", 1);
            intent.putExtra("from.key", 1);
            launchActivity(intent);
            IDataTracker.reportEvent("", null);
        }
    };
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Category views store their Banner under their own view id as the tag key.
            Banner banner = (Banner) v.getTag(v.getId());
            if(banner != null){
                openBanner(v, banner);
            }
        }
    };

    /**
     * Does nothing when link_url is empty. Web links (http or https) open an in-app H5 page,
     * either a recommend fragment hosted in a no-title activity or, depending on a check on
     * banner_name, a generic H5 activity given the banner's link and title. Any other link is
     * parsed as a Uri and passed to StartUpClientTransitActivity as intent data.
     */
    private void openBanner(View v, Banner banner) {
        Context context = v.getContext();
        if(StringUtils.isNotEmpty(banner.link_url)){
            Intent intent;
            if(banner.link_url.startsWith("http://") || banner.link_url.startsWith("https://")){
                if (banner.banner_name.contains("")) {
                    intent = new Intent(getContext(), BaseNoTitleFragmentActivity.class);
                    intent.putExtra("fragment_class_name", H5RecommedFragment.class.getName());
                    intent.putExtra("", "http://app.example/medal/honorh5/");
                    IDataTracker.reportEvent("", null);
                }else {
                    intent = new Intent(context, CommonH5Activity.class);
                    intent.putExtra("link_url", banner.link_url);
                    intent.putExtra("title", banner.banner_title);
                }
            }else {
                intent = new Intent(context, StartUpClientTransitActivity.class);
                intent.setData(Uri.parse(banner.link_url));
            }
            launchActivity(intent);
            IDataTracker.reportEvent("", null);
        }
    }

    /**
     * Opens the works player for the Works stored under the view's own id; the r_finish_anim_id
     * extra passes the exit animation.
     */
    private final View.OnClickListener worksClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            Works tag = (Works) v.getTag(v.getId());
            if (tag != null){
                Intent intent = new Intent(context, WorksPlayActivity.class);
                intent.putExtra("works", tag);
                intent.putExtra("from.key", 1);
                intent.putExtra("r_finish_anim_id", R.anim.push_right_out);
                launchActivity(intent);
                IDataTracker.reportEvent("", null);
            }

        }
    };

    /**
     * Only a non-empty audio_url starts playback. The button's tags give the pager position and
     * the item position; playAudio receives both and updatePlayButton later compares them. The
     * previous button is repainted before playingButton is switched, so a different earlier button
     * gets its state refreshed too, then the new one is repainted. A missing position tag fails
     * the int unboxing.
     */
    private final View.OnClickListener audioPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Works tag = (Works) v.getTag(v.getId());
            if(tag != null){
                if(StringUtils.isNotEmpty(tag.audio_url)){
                    playingPosition = (int) v.getTag(R.id.adapter_pager_position);
                    playAudio(tag.audio_url, (int) v.getTag(R.id.adapter_item_position), playingPosition);
                    updatePlayButton(playingButton);//如果当前在播放的那个不是这个，就需要更新
                    playingButton = (PlayButton) v;
                    updatePlayButton(playingButton);
                    if(playingPosition == 0){
                        IDataTracker.reportEvent("", null);
                    }else {
                        IDataTracker.reportEvent("", null);

                    }
                }
            }
        }
    };
    /**
     * Opens the video template list screen.
     */
    private View.OnClickListener videoTemplateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            Intent intent = new Intent(context, VideoTemplateActivity.class);
            launchActivity(intent);
            HashMap<String, String> paramsMap = new HashMap<>();
        }
    };
    /**
     * Opens the detail screen for the VideoTemplate tagged under the view's id, with a slide-right
     * exit animation.
     */
    private final View.OnClickListener videoDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            VideoTemplate videoTemplate = (VideoTemplate) v.getTag(v.getId());
            if (videoTemplate != null){
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.putExtra("video_template", videoTemplate);
                intent.putExtra("r_finish_anim_id", R.anim.push_right_out);
                launchActivity(intent);
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("", videoTemplate.id);
                paramsMap.put("", videoTemplate.name);
                paramsMap.put("", String.valueOf(v.getTag(R.id.adapter_item_position)));
            }
        }
    };

    /**
     * checkCanDoRefresh tests the scroll view rather than the frame's own content, so a pull
     * starts only when the scroll view is at its top; onRefreshBegin launches the five requests.
     */
    private final PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
        }
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            startRefresh();
        }
    };
    /**
     * Fades the title bar from transparent to opaque over the banner. Alpha is scrollY divided by
     * bannerHeight minus 43 dp, capped at 1, and placed in the top byte of the colour 0x333333.
     * Example: bannerHeight 556 and 43 dp = 129 px give a span of 427; scrollY 200 gives alpha
     * 0.468, and 255 x 0.468 = 119 (0x77), so the colour is 0x77333333. From 427 on alpha is
     * capped, and past bannerHeight the colour is fixed opaque.
     */
    final NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            int lineBgColor;
            if (scrollY <= bannerHeight) {
                float alpha = scrollY * 1f / (bannerHeight - DensityUtils.dip2px(43, v.getContext()));
                if (alpha > 1) {
                    alpha = 1;
                }
                lineBgColor = 0x333333 | (((int) (255 * alpha)) << 24);
            }else {
                lineBgColor = 0xFF333333;
            }
            titleLine.setBackgroundColor(lineBgColor);
            // Records the offset for scrollToTop; the parameter shadows the field, hence the
            // qualified name.
            HomeFragment.this.scrollY = scrollY;
        }
    };
    /**
     * Holds the section views and dividers that renderContent rebuilds.
     */
    private LinearLayout contentLayout;

    //请求结束时减少计数，全部结束后发送完成刷新的消息
    abstract class RefreshCountCallback implements com.iflytek.framework.http.ResultCallback{
        /**
         * Subclasses update their model first and then must call super.onResult. Only the callback
         * that takes the counter to 0 or below sends 100000, so the screen renders once per
         * refresh. Failed requests still count down, so one failure doesn't hold the refresh open.
         */
        @Override
        public void onResult(BaseHttpResult httpResult, int reusltCode) {
            if(pendingRefreshCount.decrementAndGet() <= 0){
                handler.sendEmptyMessage(100000);
            }
        }
    }

    /**
     * Replaces the banner list only on requestCode 0 but writes the cache in every case,
     * re-storing the current model after a failure.
     */
    private final com.iflytek.framework.http.ResultCallback bannerCallback = new RefreshCountCallback() {
        @Override
        public void onResult(BaseHttpResult result, int requestCode) {
            Banners_qryResult bannersQryResult = (Banners_qryResult) result;
            Log.v("HomeFragment", "onRequestResponse: 顶部banner:" + bannersQryResult.banners);
            if(requestCode == 0){
                bannerModel.banners = bannersQryResult.banners;
            }
            CacheForEverHelper.putCache(bannerModel.getClass().getName(), bannerModel, true);
            super.onResult(result, requestCode);
        }
    };
    /**
     * Creates its model on the first success and caches it only on success, like the audio and
     * video callbacks.
     */
    private final com.iflytek.framework.http.ResultCallback categoryCallback = new RefreshCountCallback() {
        @Override
        public void onResult(BaseHttpResult result, int requestCode) {
            Banners_qryResult bannersQryResult = (Banners_qryResult) result;
            Log.v("HomeFragment", "onRequestResponse 配音专题: " + bannersQryResult.banners);
            if(requestCode == 0){
                if (categoryModel == null){
                    categoryModel = new HomeFragmentCategoryModel();
                }
                categoryModel.categories = bannersQryResult.banners;
                CacheForEverHelper.putCache(categoryModel.getClass().getName(), categoryModel, true);
            }
            super.onResult(result, requestCode);
        }
    };
    /**
     * Shares audioSimpleModel with robotAudioCallback; each writes one of its two lists and caches
     * the whole model, so the cached copy holds whichever lists have arrived.
     */
    private final com.iflytek.framework.http.ResultCallback manAudioCallback = new RefreshCountCallback() {
        @Override
        public void onResult(BaseHttpResult result, int requestCode) {
            WorksRequestResult worksRequestResult = (WorksRequestResult) result;
            Log.v("HomeFragment", "onRequestResponse 真人样音: " + worksRequestResult.works);
            if(requestCode == 0){
                if (audioSimpleModel == null){
                    audioSimpleModel = new HomeFragmentAudioSimpleModel();
                }
                audioSimpleModel.manAudioSimple = worksRequestResult.works;
                CacheForEverHelper.putCache(audioSimpleModel.getClass().getName(), audioSimpleModel, true);
            }
            super.onResult(result, requestCode);
        }
    };
    private final com.iflytek.framework.http.ResultCallback robotAudioCallback = new RefreshCountCallback() {
        @Override
        public void onResult(BaseHttpResult result, int requestCode) {
            WorksRequestResult worksRequestResult = (WorksRequestResult) result;
            Log.v("HomeFragment", "onRequestResponse 合成样音: " + worksRequestResult.works);
            if(requestCode == 0){
                if (audioSimpleModel == null){
                    audioSimpleModel = new HomeFragmentAudioSimpleModel();
                }
                audioSimpleModel.robotAudioSimple = worksRequestResult.works;
                CacheForEverHelper.putCache(audioSimpleModel.getClass().getName(), audioSimpleModel, true);
            }
            super.onResult(result, requestCode);
        }
    };
    private final com.iflytek.framework.http.ResultCallback videoCallback = new RefreshCountCallback() {
        @Override
        public void onResult(BaseHttpResult result, int requestCode) {
            VideoTemplatesRequestResult videoTemplatesRequestResult = (VideoTemplatesRequestResult) result;
            Log.v("HomeFragment", "onRequestResponse 视频合成配音: " + videoTemplatesRequestResult.videoTemplates);
            // With video disabled the response is dropped, but super still decrements the counter.
            if(videoEnabled){
                if(requestCode == 0){
                    if (videoModel == null){
                        videoModel = new HomeFragmentVideoModel();
                    }
                    videoModel.videoTemplates = videoTemplatesRequestResult.videoTemplates;
                    CacheForEverHelper.putCache(videoModel.getClass().getName(), videoModel, true);
                }
            }
            super.onResult(result, requestCode);
        }
    };

    /**
     * Checks only for null, not for an empty list.
     */
    private boolean hasBanner(HomeFragmentBannerModel bannerModel) {
        return bannerModel != null;
    }

    private boolean hasCategories(HomeFragmentCategoryModel categoryModel){
        return categoryModel != null && !CollectionUtils.isEmpty(categoryModel.categories);
    }

    /**
     * The audio section shows if either list has items.
     */
    private boolean hasAudioSimple(HomeFragmentAudioSimpleModel model){
        return model != null && (!CollectionUtils.isEmpty(model.robotAudioSimple) || !CollectionUtils.isEmpty(model.manAudioSimple));
    }

    private boolean hasVideos(HomeFragmentVideoModel model) {
        return model != null && !CollectionUtils.isEmpty(model.videoTemplates);
    }

    /**
     * Set when the stream from message 100004 is subscribed, so each refresh installs a new
     * emitter; the subscription is kept so onDestroy can dispose it.
     */
    private ObservableEmitter<String> refreshEmitter;
    private Disposable refreshDisposable;
    private PopupWindow guidePopup;

    /**
     * Shows a one-time guide over the category section. It returns early if the fragment is
     * detached, if guideStatus isn't 0, if the stored preference flag is already false, or if the
     * category view doesn't exist yet. Otherwise it dims the window to alpha 0.5 and shows the
     * popup shifted up 130 dp from the anchor. Dismissing restores alpha, and clearing the flag
     * makes later refreshes skip it. Tapping the popup dismisses it.
     */
    private void showGuidePopup() {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        if (guideStatus != 0) {
            return;
        }
        SharedPreferences showGuidePref = PrefsUtil.getSharedPreferences(getContext(), "common_sp_name");
        if (!showGuidePref.getBoolean("", true)) {
            return;
        }
        View anchor = categoryAdapter.getView();
        if (anchor == null) {
            return;
        }
        View contentView = View.inflate(getContext(), R.layout.diy_h5_guide_popupwindow, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(guidePopup != null){
                    guidePopup.dismiss();
                }
            }
        });
        int offset = DensityUtils.dip2px(130, getContext());
        guidePopup = new CustomPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        guidePopup.showAsDropDown(anchor, 0, -offset);
        guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getActivity() != null) {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;//取消透明
                    getActivity().getWindow().setAttributes(lp);
                }
            }
        });
        showGuidePref.edit().putBoolean("", false).apply();//不再显示了
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("homefragment_banner", bannerModel);
        outState.putSerializable("homefragment_category", categoryModel);
        outState.putSerializable("homefragment_audiosimple", audioSimpleModel);
        outState.putSerializable("homefragment_video", videoModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshDisposable != null){
            refreshDisposable.dispose();
            refreshDisposable = null;
        }
    }

    /**
     * The host activity must be an AnimationActivity, or the cast throws.
     */
    private void showUserGuide(){
        ProtocolNavigator.openNewUserGuide((AnimationActivity) activity, R.string.guide_title);
    }

    /**
     * Picks one of three looks. The button counts as current only when its item and pager position
     * tags equal playingItemPosition and playingPosition and the service's current item is the
     * same object as currentPlayItem. Then OPENING or PREPARE shows loading, and PLAYING shows
     * progress over the track duration. Any other case, including a null service, shows the start
     * icon.
     */
    private void updatePlayButton(PlayButton playButton){
        if(playButton == null){
            return;
        }
        playButton.setPauseBgImg(R.drawable.list_play_pause);
        boolean isLoading = false, isPlaying = false;
        int pagerPosition = (int) playButton.getTag(R.id.adapter_pager_position);
        int itemPosition = (int) playButton.getTag(R.id.adapter_item_position);
        if (itemPosition == playingItemPosition && this.playingPosition == pagerPosition) {
            PlayerService playerService = PlayerServiceHelper.getPlayerService();
            if (playerService != null) {
                PlayableItem item = playerService.getCurrentItem();
                MusicPlayer.PlayState state = playerService.getState();
                if (currentPlayItem == item) {
                    if (state == MusicPlayer.PlayState.OPENING || state == MusicPlayer.PlayState.PREPARE) {
                        isLoading = true;
                    } else if (state == MusicPlayer.PlayState.PLAYING) {
                        isPlaying = true;
                    }
                }
            }
        }
        if(isPlaying){
            playButton.showProgress(PlayerServiceHelper.getPlayerService().getDuration());
        }else if(isLoading){
            playButton.showLoading();
        }else {
            playButton.setPlayStatusIcon(R.drawable.list_play_start);
        }
    }

    /**
     * Integer.MAX_VALUE means no guide; finishRefresh sets 0 when the first category has type 4,
     * and nothing in this class sets it back.
     */
    private int guideStatus = Integer.MAX_VALUE;
}
