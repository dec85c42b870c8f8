/*
 * Shows the DIY H5 work preview in a WebView, plays the synthesized audio, and starts the ordering
 * flow run by DiyH5PreviewPresenter. Once the page is ready, the template JSON is pushed into it
 * by loading a script URL. If the audio result has an output URL, playback starts and a local
 * receiver is registered for completion and error. The page and lifecycle callbacks pause, resume
 * and stop that one item. Clicking the create button requires a login and then hands control to
 * the presenter, which calls back into this fragment for the cover image and toasts.
 */
package com.iflytek.uvoice.create.diyh5.previewdiy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.iflytek.common.util.NumberUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonactivity.WebViewFragment;
import com.iflytek.commonactivity.mvp.BasePresenter;
import com.iflytek.commonbizhelper.webview.JsBridge;
import com.iflytek.commonbizhelper.webview.WebViewUrlBuilder;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.uvoice.create.diyh5.DiyH5AudioParams;
import com.iflytek.uvoice.create.diyh5.template.H5TemplateInfo;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.user.LoginActivity;
import com.uvoice.peiyinsoftware.R;

//h5 作品预览及下单
public class DiyH5PreviewFragment extends WebViewFragment implements View.OnClickListener, DiyH5PreviewView {
    /**
     * These three are filled from the arguments bundle in onParseArguments and passed unchanged to
     * the presenter.
     */
    private H5TemplateInfo template;
    private String templateJson;
    private DiyH5AudioParams audioParams;
    private Button createWorkButton;

    /**
     * This is set only by startPlayback. Every pause, resume, stop and broadcast check compares
     * the player's current item against it. While it is null, resumeBgm and pauseBgm fall back to
     * the base class behaviour.
     */
    private PlayableItem playableItem;
    private PlaybackStatusReceiver playbackReceiver;

    @Override
    protected BasePresenter createPresenter() {
        // createCommonParams reads template, templateJson and audioParams when it is called, so
        // onParseArguments must already have run. A null template would throw in the presenter
        // constructor, which reads template.template_id.
        return createCommonParams();
    }

    @Override
    protected void onParseArguments(Bundle bundle) {
        if (bundle != null) {
            template = (H5TemplateInfo) bundle.getSerializable("h5_template_info");
            templateJson = bundle.getString("diy_h5_json_string");
            audioParams = (DiyH5AudioParams) bundle.getSerializable("diy_h5_create_audio_result");
        }
    }

    protected DiyH5PreviewPresenter createCommonParams() {
        return new DiyH5PreviewPresenter(getContext(), this, template, templateJson, audioParams);
    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.diy_h5_preview_layout;
    }

    @Override
    protected void initViews(View body) {
        super.initViews(body);

        createWorkButton = (Button) body.findViewById(R.id.create_work_btn);
        createWorkButton.setOnClickListener(this);
        if (getActivity() != null) {
            // The window pans instead of resizing when the soft keyboard opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    protected JsBridge getWebViewClient() {
        return new DiyH5PreviewJsBridge(getContext(), this);
    }

    @Override
    public void onClick(View v) {
        if (v == createWorkButton) {
            // Logged-in users go straight to the type selector. Others log in first, and the flow
            // continues in onActivityResult.
            if (UserSession.getInstance().isLoggedIn()) {
                ((DiyH5PreviewPresenter) presenter).showTypeSelector();
            } else {
                //未登录用户，跳到登录界面
                Intent intent = new Intent(getContext(), LoginActivity.class);
                // Request code 10 is matched in onActivityResult, which reopens the type selector
                // only when the login returns RESULT_OK.
                intent.putExtra("fromtype", 11);
                startActivityForResult(intent, 10);
            }

            // The event is reported on every click of the button, whether or not the user is
            // logged in.
            IDataTracker.reportEvent("", template.getIDataMap());
        }
    }

    @Override
    public void onPageReady() {
        //下发模版数据，并且启动播放声音
        String url = WebViewUrlBuilder.buildScriptUrl("loadTemplate", "2", templateJson, "");
        LogUtil.debug("h5dev", "loadTemplate: url = " + url);
        webView.loadUrl(url);
        //开始加载声音内容
        if (audioParams != null && audioParams.mSynthInfo != null
                && StringUtils.isNotEmpty(audioParams.mSynthInfo.outputUrl)) {
            startPlayback();
            registerPlaybackReceiver();
        }
    }

    @Override
    public void onPageHidden(String url) {
        // Hiding the page and pauseBgm both go through togglePlayback, while showing the page and
        // resumeBgm go through resumePlayback, whenever a work item exists.
        if (playableItem != null) {
            togglePlayback();
        }
    }

    @Override
    public void onPageShown(String url) {
        if (playableItem != null) {
            resumePlayback();
        }
    }

    @Override
    protected void resumeBgm() {
        //预览界面，恢复播放作品
        if (playableItem != null) {
            resumePlayback();
        } else {
            super.resumeBgm();
        }
    }

    @Override
    protected void pauseBgm() {
        //预览界面，暂停或者停止播放作品
        if (playableItem != null) {
            togglePlayback();
        } else {
            super.pauseBgm();
        }
    }

    public void loadFirstPageImage() {
        //从web页面获取封面页图片
        String url = WebViewUrlBuilder.buildScriptUrl("getFirstpageImg", "");
        LogUtil.debug("h5dev", "getFirstpageImg: url = " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onWorkNameConfirmed(String mainName, String subName) {
        ((DiyH5PreviewPresenter) presenter).saveFirstPage(mainName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login request (code 10) resumes the flow. A cancelled
        // login leaves the user on the preview.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            ((DiyH5PreviewPresenter) presenter).showTypeSelector();
        }
    }


    private void startPlayback() {
        // playableItem is replaced before the service is looked up, so it is set even when no
        // PlayerService is available and nothing plays.
        playableItem = new NormalMusicItem(audioParams.mSynthInfo.outputUrl);
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if (playerService != null) {
            // The defaults are no watermark URL and volume 0.8. They are used whenever the base
            // config or its diyH5Config is missing.
            String watermarkUrl = "";
            float watermarkVolume = 0.8f;
            AppBaseConfigResult configResult = CacheForEverHelper.getAppBaseConfig();
            if (configResult != null && configResult.diyH5Config != null) {
                if (StringUtils.isNotEmpty(configResult.diyH5Config.water_mark_url)) {
                    watermarkUrl = configResult.diyH5Config.water_mark_url;
                }
                // The volume is overwritten whenever diyH5Config exists, with 0.8 passed as the
                // fallback for an unparsable value. The URL is replaced only when it is non-empty.
                watermarkVolume = NumberUtil.parseFloat(configResult.diyH5Config.water_mark_volume, 0.8f);
            }
            playerService.playUrl(playableItem, watermarkUrl, watermarkVolume);
        }
    }

    private void togglePlayback() {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        // Acting only when the service's current item is the same as this screen's item leaves
        // audio started elsewhere untouched.
        if (playerService != null && playableItem != null && playableItem.isSameAs(playerService.getCurrentItem())) {
            MusicPlayer.PlayState playState = playerService.getState();
            // An item that is still opening or preparing is stopped and cleared outright.
            if (playState == MusicPlayer.PlayState.OPENING || playState == MusicPlayer.PlayState.PREPARE) {
                playerService.stopAndClear();
            } else if (playState == MusicPlayer.PlayState.PLAYING) {
                playerService.isPlayingNow(); // PlayerService pauses under this name
            }
        }
    }

    private void resumePlayback() {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        // Playback is resumed only from PAUSED. Any other state, including a stopped item, is left
        // as it is.
        if (playerService != null && playableItem != null && playableItem.isSameAs(playerService.getCurrentItem())) {
            MusicPlayer.PlayState playState = playerService.getState();
            if (playState == MusicPlayer.PlayState.PAUSED) {
                playerService.resumePlayback();
            }
        }
    }

    private void registerPlaybackReceiver() {
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app reach it.
        playbackReceiver = new PlaybackStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.somusicbeta.playbackcomplete"); //播放完成
        intentFilter.addAction("com.iflytek.somusicbeta.playbackerror"); //播放错误
        LocalBroadcastManager.getInstance(activity).registerReceiver(playbackReceiver, intentFilter);
    }

    private void unregisterPlaybackReceiver() {
        // The guard covers screens that never started playback, where the receiver was never
        // created.
        if (playbackReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playbackReceiver);
        }
    }

    private void restartPlayback() {
        // On completion this builds a fresh NormalMusicItem for the same URL and plays it again,
        // so the work loops while the screen lives. The receiver's identity check then matches the
        // new item.
        startPlayback();
    }

    private void showPlaybackError() {
        showToastRes(R.string.playback_error);
    }

    private class PlaybackStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlayerService playerService = PlayerServiceHelper.getPlayerService();
            // Broadcasts without an action, or arriving when no player service exists, are
            // ignored.
            if (action == null || playerService == null) {
                return;
            }
            PlayableItem currentItem = playerService.getCurrentItem();
            // This is a reference comparison, not isSameAs. Broadcasts for any other item are
            // ignored, including an earlier item of this screen that restartPlayback has replaced.
            if (currentItem == null || playableItem == null || currentItem != playableItem) {
                return;
            }
            if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                restartPlayback();
            } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                showPlaybackError();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Playback is stopped before the base class tears down. Unregistering is wrapped so that
        // an exception there cannot escape onDestroy.
        stopPlayback();
        super.onDestroy();
        try {
            unregisterPlaybackReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopPlayback() {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if (playerService != null) {
            PlayableItem currentItem = playerService.getCurrentItem();
            MusicPlayer.PlayState playState = playerService.getState();
            // The player is stopped only when it still holds this exact item in an opening,
            // preparing, playing or paused state, so other audio keeps playing.
            if (currentItem == playableItem && (playState == MusicPlayer.PlayState.OPENING
                            || playState == MusicPlayer.PlayState.PLAYING
                            || playState == MusicPlayer.PlayState.PREPARE
                            || playState == MusicPlayer.PlayState.PAUSED)) {
                playerService.stopAndClear();
            }
        }
    }
}
