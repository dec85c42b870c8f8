/*
 * Shared list page for anchor tabs: subclasses supply the adapter, the tab type and optionally a
 * cache, while this class shows the list, handles empty and failure states and plays speaker
 * samples. On first lazy load it shows any cached list, then asks the server; replies arrive in
 * onResult and go through updateSpeakers, which rebuilds the adapter. Player broadcasts refresh
 * the rows, and playingItem with playingPosition track the sample this page started so only that
 * one is stopped.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.config.UserSession;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.SpeakersCategoryLoader;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * 主播列表选项卡的基类：先显示缓存的主播，再向服务器请求；点头像听试听，点条目进主播详情
 */
public abstract class BaseAnchorTabFragment extends BaseFragment implements
        VirtualAnchorAdapter.OnSpeakerActionListener, SpeakersCategoryLoader.ResultListener {

    /**
     * Set in onAttach; requestSpeakers does nothing while it is null.
     */
    protected Context context;
    protected View headerView;
    protected TextView tipsView;
    /**
     * Last shown reply; onSpeakerItemClick reads its list, and its size decides whether a failed
     * reload shows the error.
     */
    protected SpeakersQryByCategResult speakersResult;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private VirtualAnchorAdapter adapter;
    private SpeakersCategoryLoader loader;
    /**
     * The item this page asked the player to play; compared by identity with the player's current
     * item to tell whether playback is still this page's.
     */
    private PlayableItem playingItem;
    /**
     * Adapter position of the playing sample, -1 when none.
     */
    private int playingPosition = -1;
    /**
     * True from the first lazy load until the view is destroyed.
     */
    private boolean initialized;

    /**
     * Any player state broadcast redraws the rows so the play indicator follows the player.
     */
    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        context = a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.speakers_anchor_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = view.findViewById(R.id.speakers_header);
        tipsView = (TextView) view.findViewById(R.id.speakers_tips);
        emptyView = (TextView) view.findViewById(R.id.speakers_empty);
        // Tapping the empty or error message retries the request.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSpeakers();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.speakers_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        // Registered per view and unregistered in onDestroyView, so a recreated view registers
        // again without doubling up.
        LocalBroadcastManager.getInstance(context).registerReceiver(playStateReceiver, filter);
    }

    @Override
    protected void onLazyLoad() {
        initialized = true;
        // Cached speakers show at once when there are any; the server request still runs and
        // replaces them on success.
        SpeakersQryByCategResult cached = getCachedSpeakers();
        if (cached != null && cached.size() > 0) {
            speakersResult = cached;
            updateSpeakers(cached);
        }
        requestSpeakers();
        onFirstShow();
    }

    @Override
    protected void onUserVisibleChanged(boolean userVisible) {
        onVisibilityChanged(userVisible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the load and stops this page's sample so nothing plays on or touches the list
        // after the view is gone.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(playStateReceiver);
        cancelRequest();
        stopSample();
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** 缓存中的主播列表 */
    public SpeakersQryByCategResult getCachedSpeakers() {
        return loadCachedSpeakers();
    }

    public SpeakersQryByCategResult loadCachedSpeakers() {
        // No cache by default, so getCachedSpeakers returns null and onLazyLoad goes straight to
        // the request unless a subclass overrides this.
        return null;
    }

    public abstract VirtualAnchorAdapter createAdapter(ArrayList<Speaker> speakers);

    /** 1 虚拟主播，2 真人主播 */
    public int getTabType() {
        // Defaults to getCategoryId, which gives the virtual type; subclasses may override either.
        return getCategoryId();
    }

    public int getCategoryId() {
        return Speaker.SPEAKERTYPE_VIRTUAL;
    }

    /**
     * Hook chain: the first show counts as a page show, and onTabVisible and onTabHidden likewise
     * route to onPageShow and onPageHide.
     */
    protected void onFirstShow() {
        onPageShown();
    }

    protected void onPageShown() {
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    protected void onPageShow() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void onTabVisible() {
        onPageShow();
    }

    protected void onPageHide() {
        // Leaving the page stops only a sample this page started.
        stopSample();
    }

    protected void onTabHidden() {
        onPageHide();
    }

    public void requestSpeakers() {
        if (context == null) {
            return;
        }
        // One loader is created lazily and reused, so cancelRequest reaches the same one.
        if (loader == null) {
            loader = new SpeakersCategoryLoader(this);
        }
        loader.load(context, getTabType());
    }

    public void cancelRequest() {
        if (loader != null) {
            loader.cancelRequest();
        }
    }

    @Override
    public void onResult(SpeakersQryByCategResult result, int retCode) {
        // A failed reply only shows the error when nothing is on screen, e.g. a cached list of 12
        // speakers stays visible after a network failure.
        if (retCode == 0 && result.requestSuccess()) {
            speakersResult = result;
            if (this instanceof VirtualAnchorTabFragment) {
                // 记下加载虚拟主播时的用户，换了用户再显示时重新加载（resetIfUserChanged）
                String userId = UserSession.getInstance().getUserId();
                PrefsUtil.getPreferences(context, "virtualspeakers_userid").edit().putString("vst_userid", userId).apply();
            }
            updateSpeakers(result);
        } else if (speakersResult == null || speakersResult.size() <= 0) {
            showEmpty(R.string.net_fail_tip);
        }
    }

    public void updateSpeakers(SpeakersQryByCategResult result) {
        if (recyclerView == null) {
            return;
        }
        // The sample is stopped first because the new adapter's positions may not match the old
        // playingPosition.
        stopSample();
        // A null result or null list is shown as an empty list.
        ArrayList<Speaker> list = result != null && result.speakers != null ? result.speakers : new ArrayList<Speaker>();
        adapter = createAdapter(list);
        recyclerView.setAdapter(adapter);
        // Only a real reply with no speakers shows the empty message; a null result just clears
        // the list.
        if (result != null && list.isEmpty()) {
            showEmpty(R.string.speakers_empty);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmpty(int textRes) {
        if (emptyView == null) {
            return;
        }
        emptyView.setText(textRes);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onSpeakerPlayClick(Speaker speaker, int position) {
        PlayerService player = PlayerServiceHelper.getPlayerService();
        if (player == null || speaker == null || !StringUtils.isNotEmpty(speaker.audio_url)) {
            return;
        }
        MusicPlayer.PlayState state = player.getState();
        // Opening, preparing and playing count as active; any other state does not.
        boolean active = state == MusicPlayer.PlayState.OPENING || state == MusicPlayer.PlayState.PREPARE
                || state == MusicPlayer.PlayState.PLAYING;
        // 再点正在试听的主播：停止
        boolean sameSpeaker = active && playingItem != null && player.getCurrentItem() == playingItem
                && playingPosition == position;
        // Always stops first: tapping the row already playing, e.g. row 3 again, just stops it;
        // tapping row 5 stops row 3 and starts row 5.
        stopSample();
        if (sameSpeaker) {
            return;
        }
        playingItem = new NormalMusicItem(speaker.audio_url);
        playingPosition = position;
        player.play(playingItem);
        if (adapter != null) {
            adapter.setPlayingPosition(position);
        }
    }

    private void stopSample() {
        PlayerService player = PlayerServiceHelper.getPlayerService();
        // The player is stopped only while it still holds this page's item, so playback started
        // elsewhere keeps running; the fields reset either way.
        if (player != null && playingItem != null && player.getCurrentItem() == playingItem) {
            player.stopAndClear();
        }
        playingItem = null;
        playingPosition = -1;
        if (adapter != null) {
            adapter.setPlayingPosition(-1);
        }
    }

    @Override
    public void onSpeakerItemClick(Speaker speaker, int position) {
        if (speakersResult == null || speakersResult.speakers == null) {
            return;
        }
        // Stops the sample before leaving for the detail screen.
        stopSample();
        Intent intent = new Intent(context, VirtualAnchorDetailActivity.class);
        // The detail screen gets the whole list and the tapped index, which line up because the
        // adapter was built from this same list.
        intent.putExtra("speakers", speakersResult.speakers);
        intent.putExtra("index", position);
        startActivity(intent);
    }
}
