/*
 * Hosts the virtual anchor picker and plays a speech preview for the chosen speaker through the
 * shared PlayerService. A selection enters at bridgeSpeakerSelect, which re-reads the synthesis
 * info and background music from the intent. Depending on the cached config, it then waits for a
 * synth-server config request, queries the speaker for its engine code, or parses the text into
 * lyric items on a worker thread. That thread sends message 20 to handler, and startPlayback then
 * runs on the main thread: it fills synthInfo from the speaker, builds a local IflyTtsItem or a
 * network NetTtsItem and hands it to the service. selectedSpeaker, synthInfo, lrcItems,
 * serverConfig and currentPlayer are shared across these steps, and startPlayback relies on
 * selectedSpeaker having been set first.
 */
package com.iflytek.uvoice.create;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.TextCounter;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.musicplayer.IflyTtsItem;
import com.iflytek.musicplayer.LrcItem;
import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.NetTtsItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsItem;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.LrcParser;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.StreamSource;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.config.AppCfgSynthServerRequest;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * 虚拟人物选择页面
 */
public class VirtualAnchorSelectActivity extends BaseTitleActivity implements ResultCallback {

    /**
     * Synth server table, filled from the permanent cache or from a config request; wherever it is
     * checked, an empty table counts the same as null.
     */
    private App_cfg_synth_serverResult serverConfig;
    /**
     * Both requests are kept so that onResult can match a callback by identity and a newer request
     * can cancel the older one.
     */
    private SpeakerQryRequest speakerRequest;
    private AppCfgSynthServerRequest configRequest;
    // 外部传入的背景音乐
    private BgMusic bgMusic;
    // 当前交给播放服务的试听项
    private TtsItem currentPlayer;
    // 已选中的音色对象
    private Speaker selectedSpeaker;
    // 合成信息对象，包含文本内容、发音人、语速、背景音乐等
    private SynthInfo synthInfo;
    /**
     * Parsed on a worker thread in splitSpeakingText and read on the main thread after message 20
     * arrives; computeSplitCount may shorten an item's mSynthText in place.
     */
    private ArrayList<LrcItem> lrcItems;
    // 配置不支持 UVoice 合成时为 true
    private boolean offlineMode;
    // 本次实际参与合成的歌词段数
    private int splitCount;
    // 最大合成文本长度，来自服务端配置的 temp_worsk_synth_max_len
    private int maxSynthLength;
    // 文本因超出 maxSynthLength 而未全部合成时为 true
    private boolean hasMoreText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 子线程解析歌词完成后（what == 20）在主线程开始播放
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 20) {
                    startPlayback(synthInfo);
                }
            }
        };
    }

    @Override
    protected ActivityController createController() {
        // getStringExtra and getSerializableExtra return null for extras the caller did not
        // supply, and these values are passed to VirtualAnchorSelectViewEntity unchanged.
        final String speakingText = getIntent().getStringExtra("content");
        final Tag tag = (Tag) getIntent().getSerializableExtra("tag");
        final Scene scene = (Scene) getIntent().getSerializableExtra(Scene.KEY);
        return new VirtualAnchorSelectViewEntity(this, speakingText, tag, scene);
    }

    public void clearSelection() {
        // Stops playback only when this screen's own preview is opening, preparing or playing; a
        // paused preview is left in the service.
        if (isPlayingCurrent()) {
            stopPlayback();
        }
        selectedSpeaker = null;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {

    }

    /** 选中音色并试听；再次点击正在播放或暂停中的同一音色时交由播放服务处理。 */
    public void bridgeSpeakerSelect(final Speaker speaker) {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        // Compares by reference: selecting the same Speaker object while anything in the service
        // is playing or paused stops it and returns, which makes the tap a toggle;
        // isPlayingOrPaused does not check which item the service holds.
        if (selectedSpeaker == speaker && isPlayingOrPaused()) {
            playerService.stopPlayback();
            return;
        }
        selectedSpeaker = speaker;

        // Both objects are read from the intent again on every selection.
        bgMusic = (BgMusic) getIntent().getSerializableExtra("bgmusic");
        synthInfo = (SynthInfo) getIntent().getSerializableExtra("synthinfo");
        AppBaseConfigResult appBaseConfig = CacheForEverHelper.getAppBaseConfig();
        // offlineMode is true only when a base config exists and reports no UVoice support; with
        // no cached config it stays false.
        offlineMode = appBaseConfig != null && !appBaseConfig.supportUVoice();

        // Falls back to the cached server table before deciding; if that is still empty, the
        // config request runs and onConfigResult continues with the same routing.
        if (serverConfig == null || serverConfig.size() <= 0) {
            serverConfig = CacheForEverHelper.getAppSynthServer();
        }
        if (serverConfig == null || serverConfig.size() <= 0) {
            requestConfig(null);
        } else {
            // Local or offline synthesis needs speaker_mscname; without it the speaker is queried
            // first and onSpeakerResult resumes the flow. Cloud synthesis goes straight to
            // splitting the text.
            if (offlineMode || isLocalEngine(synthInfo)) {
                if (StringUtils.isEmpty(synthInfo.speaker_mscname)) {
                    requestSpeaker();
                } else {
                    splitSpeakingText();
                }
            } else {
                splitSpeakingText();
            }
        }

    }

    private void requestConfig(String synthText) {
        // Cancels any config request still in flight, so that only the newest one is matched in
        // onResult.
        if (configRequest != null) {
            configRequest.cancel();
            configRequest = null;
        }
        configRequest = new AppCfgSynthServerRequest(this, synthText);
        configRequest.start(this);
    }

    /**
     * 请求音色以获取信息
     */
    private void requestSpeaker() {
        // Without a selection there is no speaker_no to query.
        if (selectedSpeaker == null) {
            return;
        }
        if (speakerRequest != null) {
            speakerRequest.cancel();
            speakerRequest = null;
        }
        speakerRequest = new SpeakerQryRequest(this, selectedSpeaker.speaker_no);
        speakerRequest.start(this);
    }

    private void splitSpeakingText() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parsing runs off the main thread; the result is handed over through the field
                // and the message sent below.
                lrcItems = LrcParser.parseLrc(synthInfo.speaking_text);

                // handler is assigned in onCreate; the check skips the message when no handler
                // exists.
                if (handler != null) {
                    handler.sendEmptyMessage(20);
                }
            }
        }).start();
    }

    @Override
    public void onResult(BaseHttpResult baseResult, int errorStatus) {
        // Results are matched by request identity; a reply from a request that was cancelled and
        // replaced matches neither field and is dropped.
        if (baseResult.getHttpRequest() == configRequest) {
            onConfigResult(baseResult, errorStatus);
        } else if (baseResult.getHttpRequest() == speakerRequest) {
            onSpeakerResult((SpeakerQryResult) baseResult, errorStatus);
        }
    }

    private void onConfigResult(BaseHttpResult baseResult, int errorStatus) {
        // The finished request is cancelled and cleared first, so the field no longer refers to
        // it.
        if (configRequest != null) {
            configRequest.cancel();
            configRequest = null;
        }
        // errorStatus 1 shows the network-error toast and 2 the timeout toast; any other value
        // treats baseResult as a config result and checks its success flag.
        if (errorStatus == 1) {
            ToastUtil.showToast(this, getResources().getString(R.string.network_exception_retry_later));
        } else if (errorStatus == 2) {
            ToastUtil.showToast(this, getResources().getString(R.string.network_timeout));
        } else {
            App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) baseResult;
            if (result.requestSuccess()) {
                // A successful table is cached permanently, and then the same local-or-cloud
                // routing as in bridgeSpeakerSelect runs.
                CacheForEverHelper.cacheAppSynthServer(result);
                serverConfig = result;
                if (offlineMode || isLocalEngine(synthInfo)) {
                    if (StringUtils.isEmpty(synthInfo.speaker_mscname)) {
                        requestSpeaker();
                    } else {
                        splitSpeakingText();
                    }
                } else {
                    splitSpeakingText();
                }
            } else {
                ToastUtil.showToast(VirtualAnchorSelectActivity.this, result.getMessage());
            }
        }
    }

    public boolean isLocalEngine(SynthInfo synthInfo) {
        // Only the exact string local counts; a null engineType or any other value is treated as
        // not local.
        return "local".equals(synthInfo.engineType);
    }

    private void onSpeakerResult(SpeakerQryResult result, int errorStatus) {
        if (speakerRequest != null) {
            speakerRequest.cancel();
            speakerRequest = null;
        }
        if (errorStatus == 1) {
            ToastUtil.showToast(this, getResources().getString(R.string.network_exception_retry_later));
        } else if (errorStatus == 2) {
            ToastUtil.showToast(this, getResources().getString(R.string.network_timeout));
        } else {
            // Success also requires a speaker with a non-empty speaker_code. The returned speaker
            // replaces selectedSpeaker and its code becomes speaker_mscname, so routeSynthesis now
            // takes the splitting branch instead of querying again.
            if (result.requestSuccess() && result.speaker != null && StringUtils.isNotEmpty(result.speaker.speaker_code)) {
                selectedSpeaker = result.speaker;
                synthInfo.speaker_mscname = selectedSpeaker.speaker_code;
                routeSynthesis();
            } else {
                ToastUtil.showToast(this, result.getMessage());
            }
        }
    }

	/** 按缓存是否命中路由：有缓存直接拆段或查询音色；无缓存先请求配置，回调里再处理。 */
    private void routeSynthesis() {
        if (serverConfig == null || serverConfig.size() <= 0) {
            serverConfig = CacheForEverHelper.getAppSynthServer();
        }
        if (serverConfig == null || serverConfig.size() <= 0) {
            requestConfig(null);
        } else {
            if (offlineMode || isLocalEngine(synthInfo)) {
                if (StringUtils.isEmpty(synthInfo.speaker_mscname)) {
                    requestSpeaker();
                } else {
                    splitSpeakingText();
                }
            } else {
                splitSpeakingText();
            }
        }
    }

    private void startPlayback(final SynthInfo synthInfo) {
        // Both callers pass the synthInfo field itself, so the parameter and this.synthInfo are
        // the same object here; the speaker's number, name, image and code are copied into it.
        this.synthInfo.speaker_no = selectedSpeaker.speaker_no;
        this.synthInfo.speaker_name = selectedSpeaker.speaker_name;
        this.synthInfo.speaker_img_url = selectedSpeaker.img_url;
        this.synthInfo.speaker_mscname = selectedSpeaker.speaker_code;
        // using_mode 1 selects the local engine and any other value selects cloud; this choice
        // later decides between IflyTtsItem and NetTtsItem.
        if (1 == selectedSpeaker.using_mode) {
            this.synthInfo.engineType = "local";
        } else {
            this.synthInfo.engineType = "cloud";
        }
        this.synthInfo.ttsResPath = buildResourcePath(selectedSpeaker.speaker_code);
        if (offlineMode || selectedSpeaker.isOfflineSpeaker()) {
            this.synthInfo.speaking_rate = String.valueOf(50);
        } else {
            this.synthInfo.speaking_rate = String.valueOf(0);
        }

        // If this screen's preview is still opening, preparing or playing, it is stopped and
        // startPlayback runs again after 100 ms, repeating this check before a new item is built.
        if (isPlayingCurrent()) {
            stopPlayback();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlayback(synthInfo);
                }
            }, 100);

            return;
        }
        // Resolved before the service check and used only by the NetTtsItem branch.
        String serverUrl = resolveServerUrl(synthInfo.speaker_no);
        final PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if (playerService != null) {
            // Must run before the items are built, since it can shorten the texts in lrcItems and
            // it sets hasMoreText.
            splitCount = computeSplitCount();
            // Background music of type 1 is checked against its file path; if the file is gone,
            // the music and its URL are dropped and synthesis proceeds without them.
            if ((bgMusic != null) && (bgMusic.mType == 1)) {
                if (!FileUtil.isFileExists(bgMusic.getFilePath())) {
                    showToast("本地背景乐已被删除");
                    bgMusic = null;
                    synthInfo.mBgMusicUrl = null;
                }
            }
            final TtsItem item;

            // The local engine or offline mode synthesises on the device, with the lyric items,
            // display index and split count; otherwise a network item streams from serverUrl
            // through a StreamSource.
            if ("local".equals(this.synthInfo.engineType) || offlineMode) {
                item = new IflyTtsItem(null, this, synthInfo.mBgMusicUrl, StorageDirs.getInstance().getBgMusicRelativePath(), bgMusic == null ? null : bgMusic.getFileName(), synthInfo.speaking_text, synthInfo.speaker_mscname, synthInfo.speaking_rate, synthInfo.engineType, synthInfo.ttsResPath, synthInfo.speaking_volumn, synthInfo.default_pitch);
                // 设置歌词显示
                ((IflyTtsItem) item).setLrcItems(lrcItems);
                ((IflyTtsItem) item).setDuration(findDisplayIndex());
                ((IflyTtsItem) item).setPosition(splitCount);
            } else {
                item = new NetTtsItem(serverUrl, this, synthInfo.mBgMusicUrl, StorageDirs.getInstance().getBgMusicRelativePath(), bgMusic == null ? null : bgMusic.getFileName());
                ((NetTtsItem) item).setLrcItems(lrcItems);
                // 构建音频流源，封装合成参数、分段数与结束索引
                StreamSource sourceBuilder = new StreamSource(this);
                // 设置合成语音所需的参数
                sourceBuilder.setSynthInfo(synthInfo);
                // 设置参与合成的分段数
                sourceBuilder.setSegmentCount(splitCount);
                // 设置结束索引
                sourceBuilder.setStartIndex(findDisplayIndex());
                // 将音频流源绑定到网络播放项
                ((NetTtsItem) item).setStreamSource(sourceBuilder);
            }
            // 设置背景音乐播放参数：起始时间偏移、结束时间偏移、音量大小
            if (bgMusic != null) {
                item.setPlayParams(bgMusic.getBgMHeaderTime(), bgMusic.getBgMEndTime(), bgMusic.getBgMVolume());
            }

            PlayState state = playerService.getState();
            PlayableItem currentItem = playerService.getCurrentItem();

            // The new item is compared to both the service's current item and currentPlayer. When
            // both match, an opening, preparing or playing item is left running and a paused one
            // is resumed, instead of restarting.
            if ((item.isSameAs(currentItem)) && (currentPlayer != null && currentPlayer.isSameAs(currentItem))) {
                if (state == PlayState.OPENING || state == PlayState.PREPARE || state == PlayState.PLAYING) {
                    playerService.isPlayingNow();
                    return;
                } else if (state == PlayState.PAUSED) {
                    playerService.resumePlayback();
                    return;
                }
            }
            if (!"local".equals(synthInfo.engineType)) {
                handler.sendEmptyMessageDelayed(15, 200);
            }

            // currentPlayer is the item that isPlayingCurrent and stopPlayback later match against
            // the service.
            currentPlayer = item;
            // Watermarked speakers play through playUrl with the base config's watermark URL and
            // volume; with no cached base config, neither play call runs.
            if (selectedSpeaker.watermark) {
                AppBaseConfigResult appBaseConfig = CacheForEverHelper.getAppBaseConfig();
                if (appBaseConfig != null) {
                    playerService.playUrl(currentPlayer, appBaseConfig.wmurl, appBaseConfig.wmvolume);
                }
            } else {
                playerService.play(currentPlayer);
            }

        }

    }

	/** 按音色编号从配置中取合成服务地址，取不到时使用默认地址。 */
    private String resolveServerUrl(String speakerNo) {
        String serverUrl;
        // An empty speakerNo, no cached table, or an empty server for the speaker all end in the
        // default_synth_serverurl resource.
        if (StringUtils.isNotEmpty(speakerNo)) {
            if (serverConfig == null || serverConfig.size() <= 0) {
                serverConfig = CacheForEverHelper.getAppSynthServer();
            }
            if (serverConfig != null && serverConfig.size() > 0) {
                serverUrl = serverConfig.getServer(speakerNo);
            } else {
                serverUrl = null;
            }
        } else {
            serverUrl = null;
        }
        if (StringUtils.isEmpty(serverUrl)) {
            serverUrl = getString(R.string.default_synth_serverurl);
        }
        return serverUrl;
    }

    private int computeSplitCount() {
        // Reset on each call and set only when text is cut or when items remain after an exact
        // fit.
        hasMoreText = false;
        if (lrcItems == null) {
            return 0;
        }

        int splitCount = 0;
        int lrcItemCount = lrcItems.size();
        // 按文字总数分段：累计字数超过 maxSynthLength 时截断当前段并停止。
        int totalCount = 0;
        AppBaseConfigResult appBaseConfig = CacheForEverHelper.getAppBaseConfig();
 		// Without a base config the limit defaults to 20000; a configured value of zero or less
 		// means no limit, and every item is counted.
 		maxSynthLength = appBaseConfig != null ? appBaseConfig.temp_worsk_synth_max_len : 20000;
        if (maxSynthLength <= 0) {
            // 未配置最大长度限制，段落数 = 歌词项数
            return lrcItems.size();
        }
        // Example with limit 10 and item lengths 4, 6, 3: the running total reaches exactly 10 at
        // the second item, so the count is 2, hasMoreText is true and the loop stops. With lengths
        // 4, 4, 5 the third item overflows; it is shortened until the total fits, written back to
        // mSynthText and counted, which gives 3 with hasMoreText true.
        for (int i = 0; i < lrcItemCount; i++) {
            LrcItem item = lrcItems.get(i);
            String speakingText = item.mSynthText;
            // Lengths are measured on the output of TextCounter.normalize, not on the raw text.
            int speakingTextLength = TextCounter.normalize(speakingText, "").length();

            if (totalCount + speakingTextLength == maxSynthLength) {
                totalCount = totalCount + speakingTextLength;
                splitCount = splitCount + 1; // 累计字数正好等于最大可合成字数
                if (i < lrcItemCount - 1) {
                    hasMoreText = true; // 后续还有段落，标记有未合成文本
                }
                break;
            } else {
                boolean needSplit = false;

                while (totalCount + speakingTextLength > maxSynthLength) {
                    needSplit = true;
                    String trimmedText = speakingText;
                    if (trimmedText.endsWith("")) {
                        trimmedText = trimmedText.substring(0, trimmedText.length() - 6);
                    } else if (trimmedText.endsWith("") || trimmedText.endsWith("")) {
                        trimmedText = trimmedText.substring(0, trimmedText.length() - 7);
                    } else {
                        trimmedText = trimmedText.substring(0, trimmedText.length() - 1);
                    }

                    speakingText = trimmedText;
                    // 重新计算截断后的文本长度，用于下一轮比较
                    speakingTextLength = TextCounter.normalize(speakingText, "").length();
                }

                if (needSplit) {
                    item.mSynthText = speakingText;
                    hasMoreText = true; // 当前段被截断，标记有未合成文本
                    splitCount = splitCount + 1;
                    break;
                }
                splitCount = splitCount + 1;
                totalCount = totalCount + speakingTextLength;
            }
        }
        return splitCount;
    }

    /**
     * 从 lrcItems 中找到第一个 mDisPlayText 非空的 lrcItem 的索引
     *
     * @return 第一个 mDisPlayText 非空的 lrcItem 的索引，没有则为 0
     */
    private int findDisplayIndex() {
        int displayIndex = 0;
        // A null or empty list gives 0.
        if (lrcItems == null || lrcItems.isEmpty()) {
            return displayIndex;
        }
        int size = lrcItems.size();
        int displayTextIndex = 0;
        for (int i = 0; i < size; i++) {
            // displayIndex stays 0 until the first non-empty mDisPlayText, so this returns that
            // item's index; for display texts empty, empty and abc it returns 2.
            if (displayIndex <= 0 && lrcItems.get(i).mDisPlayText.length() + displayIndex > 0) {
                return i;
            }
            displayIndex += lrcItems.get(i).mDisPlayText.length();
        }

        if (displayIndex == 0) { // 所有 mDisplayText 内容都是 ""
            displayTextIndex = 0;
        } else {
            displayTextIndex = lrcItems.size() - 1;
        }
        return displayTextIndex;
    }

    private boolean isPlayingCurrent() {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();

        // True only when the service's current item is this screen's currentPlayer and that item
        // is opening, preparing or playing; paused counts as not playing.
        if ((playerService != null) && (currentPlayer != null) && (currentPlayer.isSameAs(playerService.getCurrentItem()))) {
            PlayState state = playerService.getState();
            return (state == PlayState.OPENING || state == PlayState.PLAYING || state == PlayState.PREPARE);
        } else {
            return false;
        }
    }

    private boolean isPlayingOrPaused() {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        // Checks the service state alone, whatever item the service holds; a null service yields
        // false.
        PlayState state = playerService != null ? playerService.getState() : null;
        return (state == PlayState.OPENING || state == PlayState.PLAYING || state == PlayState.PREPARE) || (state == PlayState.PAUSED);
    }

    /**
     * 当前试听项处于播放或暂停中时停止播放并清空播放列表
     */
    private void stopPlayback() {
        final PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if ((playerService != null) && (currentPlayer != null) && (currentPlayer.isSameAs(playerService.getCurrentItem()))) {
            PlayState state = playerService.getState();
            if (state == PlayState.OPENING || state == PlayState.PLAYING || state == PlayState.PREPARE || state == PlayState.PAUSED) {
                playerService.stopAndClear();
            }
        }
    }

    /**
     * 生成合成资源路径，两段 assets 资源路径以 ";" 拼接
     * @param subDir 音色编码
     * @return 资源路径字符串
     */
    private String buildResourcePath(String subDir) {
        // The second path is built from the speaker code passed as subDir; through string
        // concatenation, a null code becomes the text null.
        return new StringBuffer().append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, ""))
                .append(";").append(ResourceUtil.generateResourcePath(VirtualAnchorSelectActivity.this, ResourceUtil.RESOURCE_TYPE.assets, "" + subDir + "")).toString();
    }

    /**
     * Activity 销毁时停止播放并清空播放列表
     */
    @Override
    protected void onDestroy() {
        // Stops and clears the service whatever item it holds, before the superclass teardown
        // runs.
        final PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if (playerService != null) {
            playerService.stopAndClear();
        }
        super.onDestroy();
    }
}
