/*
 * Shows the works for a single tag in a pull-to-refresh XRecyclerView and lets the user play, open
 * or remake each one. On start, the cached result for the tag name is read through
 * CacheForEverHelper and message 1510 sends it to the adapter. A refresh is then triggered 600 ms
 * later. A refresh fetches page 0 with a total count, replaces pageResult, resets the page counter
 * and writes the cache. Load-more fetches the page after the counter and appends to pageResult.
 * Result routing matches by request identity, as in BaseRefreshListPage. SampleAdapter calls back
 * into the action methods, and player callbacks redraw the adapter so the playing state stays
 * current.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.common.system.UrlOpener;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.TextFilterHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.WorksListRequest;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.adapter.SampleAdapter;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.iflytek.uvoice.utils.VipUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class TagWorksListPage extends BasePlayerPage implements View.OnClickListener, ResultCallback, SampleAdapter.OnWorksActionListener, XRecyclerView.LoadingListener, PtrHandler {
    /**
     * Number of items requested per page, for both refresh and load-more.
     */
    private int pageSize = 20;
    private PtrClassicFrameLayout refreshLayout;
    private ViewStub emptyViewStub;
    private View emptyView;
    private TextView emptyTextView;
    private XRecyclerView recyclerView;
    private WorksListRequest refreshRequest;
    private WorksListRequest loadMoreRequest;
    private WorksRequestResult pageResult;
    private SampleAdapter adapter;
    /**
     * Index of the last loaded page. A refresh requests page 0 and sets it to 0, and each
     * non-empty load-more adds one. For example, after a refresh the next load asks for page 1. If
     * that returns items, page becomes 1 and the load after it asks for page 2.
     */
    private int page;
    private Tag tag;
    /**
     * Set to "1" when the argument is null or empty, and passed as the first argument of every
     * WorksListRequest.
     */
    private final String type;
    /**
     * Cancelled in onDestroyController when set.
     */
    private UserVipInfoRequest worksRequest;
    private FreeWorksQueryRequest cacheRequest;
    private View.OnClickListener vipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes 1 as the second argument to VipUtil.openVipPage.
            VipUtil.openVipPage(view.getContext(), 1);
        }
    };

    /**
     * tag must not be null, since getTitle, onContentReady and startRefresh call tag.getTagName()
     * without a check.
     */
    public TagWorksListPage(AnimationActivity activity, Tag tag, String type) {
        super(activity);
        this.tag = tag;
        if (TextUtils.isEmpty(type)) {
            this.type = "1";
        } else {
            this.type = type;
        }
    }

    protected void handleMessage2(Message message) {
        super.handleMessage2(message);
        // The cached list is bound first and the network refresh scheduled after, so cached items
        // show while the refresh runs.
        if (message.what == 1510) {
            unregisterReceiver4();
            finishRefreshDelayed();
        }

    }

    /**
     * Binds pageResult.works. The first non-empty call creates the adapter and attaches it, and
     * later calls swap the list. A null or empty result leaves the adapter untouched.
     */
    private void unregisterReceiver4() {
        if (pageResult != null && !pageResult.isEmpty()) {
            if (adapter == null) {
                adapter = new SampleAdapter(activity, pageResult.works);
                adapter.setOnWorksActionListener(this);
                recyclerView.setAdapter(this.adapter);
            } else {
                adapter.setWorksList(pageResult.works);
            }
        }
    }

    protected void onContentReady() {
        super.onContentReady();
        // Read the cached list off the main thread, then show it via message 1510
        CacheForEverHelper.execute(new Runnable() {
            public void run() {
                // pageResult is written inside this Runnable and read in handleMessage2 after
                // message 1510 arrives.
                pageResult = CacheForEverHelper.getSampleWorksResult(tag.getTagName());
                messageHandler.sendEmptyMessage(1510);
            }
        });
    }


    protected View createContentView() {
        View view = View.inflate(activity, R.layout.refreshlistview_layout, null);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(this);

        emptyViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);
        return view;
    }

    public CharSequence getTitle() {
        return this.tag.getTagName();
    }


    @Override
    public void onLoadMore() {
        if (!loadMore()) {
            // When no request starts, no result will call b(), so it is called here.
            recyclerView.b();
        }
    }

    private boolean loadMore() {
        // Requires a tag, a loaded result and hasMore. The earlier load-more is cancelled, so only
        // the newest one is matched in onResult.
        if (tag != null && pageResult != null && pageResult.hasMore()) {
            cancelLoadMoreRequest();
            loadMoreRequest = new WorksListRequest(type, tag.getTagName(), page + 1, pageSize, this);
            // Only the refresh request asks for a total count.
            loadMoreRequest.setNeedTotalCount(false);
            loadMoreRequest.start(activity);
            return true;
        } else {
            return false;
        }
    }

    private void cancelLoadMoreRequest() {
        if (loadMoreRequest != null) {
            loadMoreRequest.cancel();
            loadMoreRequest = null;
        }

    }


    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout pptr) {
        startRefresh();
    }

    private void startRefresh() {
        cancelRefreshRequest();
        // Always page 0. The earlier refresh is cancelled first, so its late result no longer
        // matches refreshRequest.
        refreshRequest = new WorksListRequest(type, tag.getTagName(), 0, pageSize, this);
        refreshRequest.setNeedTotalCount(true);
        refreshRequest.start(activity);
    }

    private void cancelRefreshRequest() {
        if (refreshRequest != null) {
            refreshRequest.cancel();
            refreshRequest = null;
        }
    }

    private void finishRefreshDelayed() {
        if (refreshLayout != null) {
            // Hides the empty view and shows the list immediately. After 600 ms, autoRefresh leads
            // to onRefreshBegin and startRefresh.
            showEmptyState(false, false);
            refreshLayout.postDelayed(new Runnable() {
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 600L);

        }
    }

    /**
     * With isEmptyData true the empty view is inflated if needed and shown, with the network or
     * retry message. If no view exists, nothing changes. With false the list is shown and the
     * empty view hidden.
     */
    protected void showEmptyState(boolean isEmptyData, boolean isNetError) {
        if (isEmptyData) {
            registerReceiver4();
            if (emptyTextView != null && emptyView != null) {
                if (isNetError) {
                    emptyTextView.setText(R.string.net_fail_tip);
                } else {
                    emptyTextView.setText(R.string.no_resource_try_click_again);
                }
                recyclerView.setVisibility(8);
                emptyView.setVisibility(0);
            }

        } else {
            recyclerView.setVisibility(0);
            if (emptyView != null) {
                emptyView.setVisibility(8);
            }
        }
    }

    /**
     * Inflates the empty view on the first call only. The stub is cleared because a ViewStub can
     * be inflated only once.
     */
    protected void registerReceiver4() {
        if (emptyView == null && emptyViewStub != null) {
            emptyView = emptyViewStub.inflate();
            emptyTextView = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            emptyViewStub = null;
        }

    }

    public void onResult(BaseHttpResult result, int netWorkStatus) {
        // A null result is ignored. Otherwise only the requests still stored in the two fields are
        // handled.
        if (result == null) {
            return;
        }
        if (result.getHttpRequest() == refreshRequest) {
            handleRefreshResult(result, netWorkStatus);
        } else if (result.getHttpRequest() == loadMoreRequest) {
            handleLoadMoreResult(result, netWorkStatus);

        }
    }

    // netWorkStatus 1: network error, 2: timeout
    private void handleLoadMoreResult(BaseHttpResult result, int netWorkStatus) {
        if (netWorkStatus == 1) {
            showToastRes(R.string.network_exception_retry_later);
            recyclerView.a(-1);
        } else if (netWorkStatus == 2) {
            showToastRes(R.string.network_timeout);
            recyclerView.a(-1);
        } else {
            // The cast assumes every successful-status result here is a WorksRequestResult.
            WorksRequestResult worksResult = (WorksRequestResult) result;
            if (worksResult.requestSuccess()) {
                if (worksResult.worksSize() > 0) {
                    // The counter advances only when items came back, so an empty page leaves it
                    // unchanged.
                    page++;
                    // The new works are appended to pageResult, then the adapter is told to redraw
                    // the list it was given.
                    pageResult.addWorksList(worksResult.works);
                    adapter.notifyDataSetChanged();
                    if (!pageResult.hasMore()) {
                        recyclerView.b();
                    } else {
                        recyclerView.a(1);
                    }
                } else {
                    // A successful empty page calls b(), the same call made when hasMore is false.
                    recyclerView.b();
                }
            } else {
                // A server failure shows its message and calls a(0).
                showToast(worksResult.getMessage());
                recyclerView.a(0);
            }
        }
    }

    private void handleRefreshResult(BaseHttpResult result, int netWorkStatus) {
        // Completing first collapses the refresh header whatever the outcome.
        refreshLayout.refreshComplete();

        if (netWorkStatus == 1) {
            // On network error or timeout the cached or earlier list stays, and the empty view
            // appears only when nothing is loaded.
            if (pageResult == null || pageResult.isEmpty()) {
                showEmptyState(true, true);
            }
        } else if (netWorkStatus == 2) {
            if (pageResult == null || pageResult.isEmpty()) {
                showEmptyState(true, true);
            }

        } else {
            WorksRequestResult worksResult = (WorksRequestResult) result;
            if (worksResult.requestSuccess()) {
                if (!worksResult.isEmpty()) {
                    // On success the result replaces pageResult, page resets to 0 and the list is
                    // rebound. a() is called, then b() or a(1) depending on hasMore. The result is
                    // cached under the tag name, so the next onContentReady shows it.
                    pageResult = worksResult;
                    page = 0;
                    showEmptyState(false, false);
                    recyclerView.a();
                    unregisterReceiver4();
                    if (!pageResult.hasMore()) {
                        recyclerView.b();
                    } else {
                        recyclerView.a(1);
                    }
                    CacheForEverHelper.cacheSampleWorksResult(worksResult, tag.getTagName());
                } else {
                    // A successful empty refresh shows the retry message but leaves pageResult as
                    // it was.
                    showEmptyState(true, false);
                }
            } else {
                // A failed refresh keeps the current list, and shows the empty view only if
                // nothing is loaded.
                if (pageResult == null || pageResult.isEmpty()) {
                    showEmptyState(true, false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == emptyView) {
            // Tapping the empty view retries: the list is shown again and a refresh follows 600 ms
            // later.
            finishRefreshDelayed();
        }
    }


    public void onViewClick(View view) {
    }

    public void onMakeSameClick(Works works) {
        // Playback stops first. Null works and works whose speaker_type is "2" are ignored.
        // Multi-speaker works get a confirm dialog that can open the website. Otherwise the
        // synthesis page opens only when the works has text.
        stopIfPlaying();
        if (works != null && !"2".equals(works.speaker_type)) {
            if (works.hasMultiSpeaker()) {
                ConfirmDialog action = new ConfirmDialog(activity, activity.getString(R.string.unsupport_multianchor_tips), null, activity.getString(R.string.enter_web_tips), null, false);
                action.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        String website;
                        // The website comes from the cached app config when it has a non-empty
                        // value, otherwise from the website string resource.
                        AppBaseConfigResult configResult = CacheForEverHelper.getAppBaseConfig();
                        if (configResult != null && StringUtils.isNotEmpty(configResult.website)) {
                            website = configResult.website;
                        } else {
                            website = null;
                        }
                        if (StringUtils.isEmpty(website)) {
                            website = activity.getString(R.string.website);
                        }
                        UrlOpener.openUrl(activity, website);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // The dialog is prepared before it is shown.
                action.prepare();
                action.show();
            } else if (StringUtils.isNotEmpty(works.getWorksText())) {
                this.openSynthesisPage((BaseWorks) works);
            }
        }
    }


    public void onPlayClick(Works works, int position) {
        if (works != null && StringUtils.isNotEmpty(works.audio_url)) {
            // Only when playUrl returns 1 does the adapter get the playing position and
            // currentItem.
            int playResult = this.playUrl(works.audio_url, position, 0);
            if (playResult == 1 && adapter != null) {
                adapter.setPlayingPosition(position);
                adapter.setPlayingItem(currentItem);
            }
        }

    }


    public void onWorksClick(Works works, int position) {
        if (works != null) {
            // Opens WorksPlayActivity with the works under the "works" extra and push animations.
            Intent intent = new Intent(this.activity, WorksPlayActivity.class);
            intent.putExtra("works", works);
            activity.startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);

        }

    }

    /**
     * Copies the works' speaker, rate, text and background music into new beans for
     * CreateWorkPresenter.createIntent, passing 4 as the last argument. BgMusic is included only
     * when both its number and audio URL are non-empty.
     */
    private void openSynthesisPage(BaseWorks works) {
        SynthInfo synthInfo = new SynthInfo();
        synthInfo.speaker_no = works.getSpeakerNo();
        synthInfo.bgmusic_no = works.getBgMusicNo();
        synthInfo.speaking_rate = String.valueOf(works.getSpeakerRate());
        // The text is filtered and then formatted before it is used as the synthesis text.
        synthInfo.speaking_text = TextFilterHelper.format(TextFilterHelper.filter(works.getWorksText(), ""));
        Speaker speaker = new Speaker();
        speaker.speaker_no = works.getSpeakerNo();
        speaker.speaker_name = works.getSpeakerName();
        speaker.img_url = works.getSpeakerImgUrl();
        speaker.is_vip = works.getSpeakerVip();
        BgMusic music = null;
        if (StringUtils.isNotEmpty(works.getBgMusicNo()) && StringUtils.isNotEmpty(works.getBgMusicAudioUrl())) {
            music = new BgMusic();
            music.music_id = works.getBgMusicNo();
            music.music_name = works.getBgMusicName();
            music.audio_url = works.getBgMusicAudioUrl();
        }

        Intent intent = CreateWorkPresenter.createIntent(this.activity, synthInfo, speaker, music, works.getSpeakerRate(), works.getWorksId(), works.getWorksName(), null, null, null, 4);
        // fromtype is 1 for type 1 and 3 for type 2. Any other type adds no extra.
        if (works.getType() == 1) {
            intent.putExtra("fromtype", 1);
        } else if (works.getType() == 2) {
            intent.putExtra("fromtype", 3);
        }

        activity.startActivity(intent);
    }

    protected void onPlayerStart() {
        super.onPlayerStart();
        // Each player callback redraws the adapter so item views reflect the player state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    protected void onPlayerStop() {
        super.onPlayerStop();
        if (adapter != null) {
            // Stop and error also clear the adapter's playing item before redrawing.
            adapter.setPlayingItem((PlayableItem) null);
            adapter.notifyDataSetChanged();
        }
    }

    protected void onPlaybackError() {
        super.onPlaybackError();
        if (adapter != null) {
            adapter.setPlayingItem((PlayableItem) null);
            adapter.notifyDataSetChanged();
        }
    }

    protected void onPlayerBuffering() {
        super.onPlayerBuffering();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    protected void onPlayerPause() {
        super.onPlayerPause();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


    public void onCancel(DialogInterface dialog) {
    }

    public void onDialogClick(DialogCallback dialog, int which) {
    }

    @Override
    public void onTagClick(Works works, Tag clickedTag, int position) {

    }

    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    }

    public Intent getResultIntent() {
        // Returns a new empty Intent each time.
        return new Intent();
    }

    public void onDestroyController() {
        // The super call runs first, then the two requests are cancelled if set.
        super.onDestroyController();
        this.cancelWorksRequest();
        this.cancelCacheRequest();
    }

    private void cancelWorksRequest() {
        if (this.worksRequest != null) {
            this.worksRequest.cancel();
        }

    }

    private void cancelCacheRequest() {
        if (this.cacheRequest != null) {
            this.cacheRequest.cancel();
        }

    }

}
