/*
 * Runs the text-to-speech work editor: it reads the typed text, speaker, background music, rate,
 * pitch and scene, plays a preview through the shared PlayerService, and for the final work runs a
 * text audit, a full synthesis with a progress dialog, then opens the advanced setup page.
 * onCreate seeds this state from the launch extras or a deep-link Uri. For a logged-in user it
 * also restores a draft and keeps it mirrored by syncDraftFromUi, saving it to a local table on a
 * background executor and to the server through draft requests. Each network lookup keeps one
 * request field, which is cancelled before a replacement starts. Player events arrive as local
 * broadcasts to PlayStateReceiver, and delayed UI steps return as numbered messages to
 * handleMessage.
 */
package com.iflytek.uvoice.res.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.AudioLengthUtil;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.TextCleaner;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.musicplayer.IflyTtsItem;
import com.iflytek.musicplayer.LrcItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.NetTtsItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsItem;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.BgMusicSelectActivity;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.PitchAdjustDialog;
import com.iflytek.uvoice.create.SpeedAdjustDialog;
import com.iflytek.uvoice.create.SynthProgressDialog;
import com.iflytek.uvoice.create.TextNormalizer;
import com.iflytek.uvoice.create.TextSampleSelectActivity;
import com.iflytek.uvoice.create.VirtualAnchorSelectActivity;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.DraftCache;
import com.iflytek.uvoice.helper.DraftDao;
import com.iflytek.uvoice.helper.LrcParser;
import com.iflytek.uvoice.helper.SerialCopier;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.SensitiveWordHelper;
import com.iflytek.uvoice.helper.StreamSource;
import com.iflytek.uvoice.helper.VoiceSynthTask;
import com.iflytek.uvoice.http.SpeakerResultCallback;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.SaveUserListenRequest;
import com.iflytek.uvoice.http.request.SceneQry2Request;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.TextSegmentRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.config.AppCfgSynthServerRequest;
import com.iflytek.uvoice.http.request.user.UserDraftsDeleteRequest;
import com.iflytek.uvoice.http.request.user.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;
import com.iflytek.uvoice.http.result.SceneQry2Result;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.TextSegmentResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.user.DraftDialog;
import com.iflytek.uvoice.utils.AudioFileUtil;
import com.iflytek.uvoice.utils.LinkUtil;
import com.iflytek.uvoice.utils.VipUtil;
import com.iflytek.widget.RingDurationDialog;
import com.iflytek.widget.VipTrialDialog;
import com.uvoice.peiyinsoftware.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Presenter：负责播放、同步、合成
 */
public class CreateWorkPresenter implements LengthInputFilter.TextInputCallback, PitchAdjustDialog.PitchChangeListener, VoiceSynthTask.SynthListener, SensitiveWordHelper.HttpResultListener, LabelEditPresenter.LabelEditToken
{
    /**
     * Static, so it is shared by every presenter instance; within this class it is only cleared,
     * by clearCache.
     */
    private static HashMap<String, String> cacheMap = new HashMap<String, String>();

    /**
     * Static and only ever set to true here, by suppressWatermark; once set, it turns off the
     * watermark-related view flags for the rest of the process.
     */
    public static boolean watermarkSuppressed = false;

    private LabelEditPresenter.LabelEditView view;
    /**
     * Builds and starts each HTTP request; every newXxxRequest call takes the callback that will
     * receive the result.
     */
    private com.iflytek.uvoice.res.model.ApiRequestFactory model;
    private AnimationActivity activity;
    private SynthInfo synthInfo;
    /**
     * Copied into every SynthInfo built by buildSynthInfo; onCreate switches it to 8 when fromType
     * is 8.
     */
    private int synthType = 1;
    private Speaker speaker;
    private Tag sampleTag;
    private String sampleId;
    private String sampleName;
    private Tag category;
    private Tag speakerTag;
    private BgMusic bgMusic;
    private Scene scene;

    /**
     * Segments of the current text, one per highlighted run. They are filled on worker threads,
     * either from server segmentation or by local parsing, and are read by highlight, index and
     * truncation logic.
     */
    private ArrayList<LrcItem> lrcItems;
    private SynthProgressDialog progressDialog;
    private long startTime;
    private VoiceSynthTask synthLoader;
    /**
     * Read from the launch extra "fromtype". A value of 8 changes the synth type and the length
     * limit, and stops release from wiping the cache directories.
     */
    public int fromType;

    Intent launchIntent;
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Baseline text used to detect edits. When the editor text differs from it, openPreview and
     * autoSaveDraft drop the advanced setup parameters.
     */
    private String originalText = "";
    /**
     * Counts buffering events. The first two show a toast, the third shows a dialog once, and
     * later events show nothing.
     */
    private int slowNetworkCount = 0;
    /**
     * Cleared when a seek starts; message 18, posted 2000 ms after the seek ends, sets it back so
     * buffering during a seek raises no hints.
     */
    private boolean canShowSlowHint = true;
    /**
     * Set to false when playSynth hands an item to the player and set back in onPlayStopped, which
     * uses it to decide whether to hide the keyboard.
     */
    private boolean canResume = true;
    /**
     * Integer.MIN_VALUE marks an unset rate, which initRate replaces with the last cached speed.
     * Offline speakers use a small MSC range and online speakers use multiples of 100 (see
     * applySpeaker).
     */
    private int speakingRate = Integer.MIN_VALUE;
    /**
     * A value of 0 tells applySpeaker to take the online speaker's default_pitch.
     */
    private int pitch = 50;
    private String speakingText;
    /**
     * Text used in place of an empty editor, so a preview can still be synthesized when nothing
     * has been typed.
     */
    private String hintText;
    /**
     * The item this presenter last handed to the player. Every state check compares it with the
     * player's current item through isSameAs, so another screen's playback is never stopped or
     * paused from here.
     */
    private PlayableItem currentItem;
    /**
     * Character cap for synthesis, measured on cleaned text. It comes from the "synth_max_num"
     * extra when fromType is 8, otherwise from the app config, otherwise 20000.
     */
    private int maxLength;
    /**
     * Holds the selection start captured in beforeTextChanged; afterTextChanged compares the new
     * cursor with it to detect a backward delete.
     */
    private int textLengthBefore;
    private int progress;
    private int lastProgress;
    /**
     * Number of segments that fit within maxLength, set by computeSegmentEnd before each play.
     * When it is positive it replaces lrcItems.size() as the item count.
     */
    private int segmentCount;
    /**
     * Set by computeSegmentEnd when text was cut off; onForceComplete consumes it once to show the
     * length tip.
     */
    private boolean hasRemainingText;
    /**
     * Preview request built by prepareAndPlay. loadLyricsAsync, onServerConfigResult and message
     * 20 (playSynth) all read it later, so it must be set before those run.
     */
    private SynthInfo pendingSynthInfo;

    private SensitiveWordHelper synthHelper;
    /**
     * Last successful audit, reused by startAudit when the text or the cached synthesis has not
     * changed.
     */
    private CommAduitTextResult auditResult;
    /**
     * Editor text sent in the last audit request; matching it lets startAudit skip a new audit.
     */
    private String lastText;

    private String streamOutputPath;

    private String streamTempPath;

    private boolean playingBeforeLaunch;

    /**
     * Price lists keyed by speaker_no, filled from launch extras, selection results and price
     * responses so that refreshPrice can skip the network.
     */
    private Map<String, Speaker_price_listResult> priceCache = new HashMap<String, Speaker_price_listResult>();
    /**
     * True when the resolved speaker is offline. It forces the local TTS engine and the offline
     * rate scale even if the SynthInfo says cloud.
     */
    private boolean isOffline = false;
    private boolean seeking = false;
    /**
     * 动态注册的广播
     */
    private PlayStateReceiver playStateReceiver;
    private DraftDao draftHelper;
    /**
     * Deep copy of the restored draft, taken before any edits, which exitWork compares against to
     * skip the save prompt.
     */
    private UserDrafts originalDraft;
    /**
     * Working draft object. onCreate always replaces it, either with a fresh UserDrafts or with
     * the restored draft, and syncDraftFromUi refreshes it before every save or delete.
     */
    private UserDrafts draft;
    /**
     * Advanced setup parameters carried from the launch intent or draft. Changing the speaker,
     * music, rate, sample text or edited text sets it to null and blanks the draft's copy.
     */
    private AdvancedParams advancedParams;
    private SaveUserListenRequest auditRequest;
    private UserVipInfoRequest vipRequest;
    private FreeWorksQueryRequest freeWorksRequest;
    private SceneQry2Request sceneRequest;
    private Speaker initialSpeaker;
    /**
     * Tells onSpeakerResult which flow issued the query: true for startup lookup, where failures
     * stay silent, false for the preview path, which resumes playback on success.
     */
    private boolean isInitialSpeakerQuery = true;
    private UserDraftsSaveRequest draftSaveRequest;
    private UserDraftsDeleteRequest draftDeleteRequest;
    private TextSegmentRequest segmentRequest;
    private AppCfgSynthServerRequest serverConfigRequest;
    private App_cfg_synth_serverResult serverConfig;
    private SpeakerPriceListRequest priceRequest;
    private SpeakerQryRequest speakerRequest;
    private ResultCallback draftSaveListener;

    /**
     * Runs autoSaveDraft on the executor so the local database write stays off the UI thread.
     */
    private Runnable saveDraftTask = new Runnable()
    {
        @Override
        public void run()
        {
            autoSaveDraft();
        }
    };

    /**
     * Runs deleteDraftLocal on the executor for the same reason.
     */
    private Runnable deleteDraftTask = new Runnable()
    {
        @Override
        public void run()
        {
            deleteDraftLocal();
        }
    };

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Stores the cursor position, not a length, so afterTextChanged can tell a deletion
            // from an insertion.
            textLengthBefore = view.getSelectionStart();
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            if (editable == null)
            {
                updateCharCount("");
            } else
            {
                String text = editable.toString();
                int pos = view.getSelectionEnd();
                // A cursor that moved left of its previous position means characters were deleted.
                if (pos < textLengthBefore)
                {
                    // 删除时整体删掉光标前的标记
                    String head = text.substring(0, pos);
                    // If the text before the cursor ends with one of the checked suffixes, the
                    // remaining characters of that run are removed too: five for the first suffix,
                    // three for the other two, so a multi-character token is deleted as a whole.
                    if (head.endsWith(""))
                    {
                        editable.delete(pos - 5, pos);
                    } else if (head.endsWith("") || head.endsWith(""))
                    {
                        editable.delete(pos - 3, pos);
                    }
                }
                // Uses the editable's text after any extra deletion, so the count matches what
                // remains.
                updateCharCount(editable.toString());
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    };

    /**
     * 退出界面对话框状态
     */
    private DraftDialog.DraftDialogListener exitDialogListener = new DraftDialog.DraftDialogListener()
    {

        // Saves to the server only when the user chose to save and is logged in; otherwise the
        // screen just returns RESULT_OK (-1) with the launch intent.
        @Override
        public void onSave(boolean status)
        {
            if (status && UserSession.getInstance().isLoggedIn())
            {
                saveDraftToServer(true);
            } else
            {
                activity.setResult(-1, launchIntent);
                activity.finish();
            }
        }

        @Override
        public void onExit(boolean status)
        {
            // Leaves at once when the draft was restored and the dialog's flag is set, or when no
            // draft or no server draft id exists; a non-null draft is then also removed from the
            // local table on the executor.
            if ((isFromDraft() && status) || draft == null || StringUtils.isEmpty(draft.drafts_id))
            {
                if (draft != null)
                {
                    executor.execute(deleteDraftTask);
                }
                activity.setResult(-1, launchIntent);
                activity.finish();
            } else
            {
                // Otherwise the server draft is deleted, and draftDeleteCallback finishes the
                // screen when the request returns.
                deleteDraft(draft.drafts_id);
            }
        }
    };

    private View.OnClickListener openVipClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            VipUtil.openVipPage(v.getContext(), 2);
        }
    };

    /**
     * Click handler with no action, passed to RingDurationDialog.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        }
    };

    /**
     * These callback fields only forward to the matching on...Result method, which keeps each
     * response handler in one named place.
     */
    private ResultCallback sceneCallback = new ResultCallback()
    {
        @Override
        public void onResult(BaseHttpResult result, int reason)
        {
            onSceneResult(result, reason);
        }
    };

    private ResultCallback serverConfigCallback = new ResultCallback()
    {
        @Override
        public void onResult(BaseHttpResult result, int reason)
        {
            onServerConfigResult(result, reason);
        }
    };

    private ResultCallback priceCallback = new ResultCallback()
    {
        @Override
        public void onResult(BaseHttpResult result, int reason)
        {
            onPriceResult(result, reason);
        }
    };

    private ResultCallback speakerCallback = new ResultCallback()
    {
        @Override
        public void onResult(BaseHttpResult result, int reason)
        {
            onSpeakerResult((SpeakerQryResult) result, reason);
        }
    };

    /**
     * Handles every outcome the same way at the end: the loading dialog is closed and the screen
     * finishes with RESULT_OK. The local copy is deleted only after the server reports success.
     */
    private ResultCallback draftDeleteCallback = new ResultCallback()
    {

        @Override
        public void onResult(BaseHttpResult result, int reason)
        {
            view.onDelete();
            if (reason == 1)
            { // 异常
                view.setIcon(activity.getString(R.string.network_exception_retry_later));
            } else if (reason == 2)
            {// 超时
                view.setIcon(activity.getString(R.string.network_timeout));
            } else if (((BaseResult) result).requestSuccess())
            {
                // 删除成功后，同步到本地
                executor.execute(deleteDraftTask);
            }
            activity.setResult(-1, launchIntent);
            activity.finish();
        }
    };

    private ResultCallback segmentCallback = new ResultCallback()
    {
        @Override
        public void onResult(BaseHttpResult result, int reason)
        {
            // Clears the request field first, so a later preview can start a new segmentation.
            cancelSegmentRequest();
            if (reason != 1 && reason != 2)
            {
                final TextSegmentResult segmentResult = (TextSegmentResult) result;
                // Server segments are turned into lyric items on a new thread; passing label code
                // 20, which handleMessage maps to playSynth(pendingSynthInfo), then starts
                // playback.
                if (segmentResult.size() != 0)
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            lrcItems = LrcParser.toLrcItems(segmentResult.segments);
                            view.setLabelId(20, 0L);
                        }
                    }).start();
                } else
                {
                    // An empty server result or a failed request (reason 1 or 2) falls back to
                    // parsing the text locally, so preview still plays.
                    loadLyricsAsync();
                }
                return;
            }
            loadLyricsAsync();
        }
    };

    /**
     * The view must be hosted by an AnimationActivity, because its context is cast to one. accept
     * registers this presenter as the view's token.
     */
    public CreateWorkPresenter(LabelEditPresenter.LabelEditView labelEditView)
    {
        view = labelEditView;
        activity = (AnimationActivity) labelEditView.getContext();
        labelEditView.accept(this);
        model = new com.iflytek.uvoice.res.model.ApiRequestFactory(activity);
    }

    public void markStartTime()
    {
        startTime = System.currentTimeMillis();
    }

    /**
     * Length callback for LengthInputFilter. It counts the cleaned synth text, so characters that
     * toSynthText strips do not use up the input limit.
     */
    @Override
    public int getTextLength(String content)
    {
        String text = toSynthText(content);
        return text == null ? 0 : text.length();
    }

    /**
     * Order matters: the receiver goes first, so stopping playback raises no callbacks into a
     * released presenter. The work and audio cache directories are kept when fromType is 8.
     */
    public void release()
    {
        unregisterPlayReceiver();
        stopPlayback();
        cancelSpeakerRequest();
        cancelPrice();
        cancelDraftSave();
        if (fromType != 8)
        {
            // 最后释放时清理工作缓存和音频缓存
            StorageDirs manager = StorageDirs.getInstance();
            // 工作缓存目录
            manager.deleteRecursive(new File(manager.getWorksCacheDir(activity)));
            // 音频缓存目录
            manager.deleteRecursive(new File(manager.getAudioCacheDir(activity)));
        }
    }

    public void onBack()
    {
        exitWork();
    }

    public void onHelp()
    {
        openHelp();
    }

    /**
     * Returning to the screen stops preview playback. For logged-in users the draft is written to
     * the local table on the executor.
     */
    public void onResume()
    {
        stopPlayback();
        if (UserSession.getInstance().isLoggedIn())
        {
            executor.execute(saveDraftTask);
        }
        IDataTracker.reportEvent("", null);
        IDataTracker.reportEvent("", null);
    }

    /**
     * Logged-in users save the draft to the server first, and SaveDraftCallback then calls
     * startAudit; guests go straight to the audit.
     */
    public void onRightClick()
    {
        if (UserSession.getInstance().isLoggedIn())
        {
            saveDraftToServer(false);
        } else
        {
            startAudit();
        }
    }

    public void onSynthCancel()
    {
        cancelSynth();
        dismissSynthDialog();
    }

    public void onPlayClick()
    {
        onPlayClickAction();
    }

    public void onAnchorClick()
    {
        openVirtualAnchorSelect();
        resetUi();
        stopPlayback();
        IDataTracker.reportEvent("", null);
    }

    public void onBgMusicClick()
    {
        openBgMusicSelect();
        stopPlayback();
        IDataTracker.reportEvent("", null);
    }

    public void onRateClick()
    {
        openRateDialog();
        IDataTracker.reportEvent("", null);
    }

    public void onPitchClick()
    {
        openPitchDialog();
        IDataTracker.reportEvent("", null);
    }

    public void setTextSample(String content, String str)
    {
        setText(content);
        if (str == null)
        {
            return;
        }
    }

    public void onSampleSelectClick()
    {
        openSampleSelect();
        stopPlayback();
        IDataTracker.reportEvent("", null);
    }

    public void onPause()
    {
        model.clearCreateHelp();
    }

    public void suppressWatermark()
    {
        watermarkSuppressed = true;
    }

    /**
     * Handles results only when the code is RESULT_OK (-1). Request codes: 10 is speaker
     * selection, 11 is background music, 14 is text sample, 15 is the advanced setup page. Each of
     * the first three clears the advanced parameters afterwards.
     */
    public void onActivityResult(int reqCode, int result, Intent data)
    {
        if (result == -1)
        {
            if (reqCode == 11 && data != null)
            {
                BgMusic bgMusicSetup = (BgMusic) data.getSerializableExtra("bgmusic");
                category = (Tag) data.getSerializableExtra("category");
                // A different track triggers a new preview, but only if a speaker exists to
                // synthesize with.
                if (bgMusicSetup != null && (bgMusic == null || !bgMusicSetup.music_id.equals(bgMusic.music_id)))
                {// 选择了不同的背景音乐
                    bgMusic = bgMusicSetup;
                    if (speaker == null)
                    {
                        ToastUtil.show(activity, activity.getResources().getString(R.string.anchor_error));
                    } else
                    {
                        updateSynthText();
                    }
                }
                // Assigned unconditionally, so a result without a "bgmusic" extra clears the
                // current music.
                bgMusic = bgMusicSetup;
                refreshBgMusicName();

                if (draft != null)
                {
                    draft.advanced_params = "";
                }
                advancedParams = null;
            } else if (reqCode == 10 && data != null)
            {
                Speaker speakerSetup = (Speaker) data.getSerializableExtra("speaker");
                speakerTag = (Tag) data.getSerializableExtra("tag");
                if (speakerSetup != null)
                {
                    if (speaker != null && speaker.isOfflineSpeaker() != speakerSetup.isOfflineSpeaker())
                    {// 切换在线/离线
                        // Moving between online and offline speakers converts the stored rate to
                        // the other scale, using the outgoing speaker's mode, before applySpeaker
                        // range-checks it.
                        speakingRate = SpeedAdjustDialog.progressToRate(speakingRate, speaker.isOfflineSpeaker());
                    }
                    // A new speaker_no is remembered as the latest anchor and triggers a new
                    // preview. The speaker is still reassigned below when the number matches, so
                    // an updated object replaces the old one.
                    if (speaker == null || !speakerSetup.speaker_no.equals(speaker.speaker_no))
                    {// 选中了不同的主播
                        speaker = speakerSetup;
                        applySpeaker(false);
                        CacheForEverHelper.cacheLatestAnchor(speakerSetup);
                        updateSynthText();
                    }

                    speaker = speakerSetup;
                    applySpeaker(false);
                    Speaker_price_listResult priceResult = (Speaker_price_listResult) data.getSerializableExtra("price");
                    if (priceResult != null && priceResult.size() > 0)
                    {
                        // A price list returned by the selection page is cached so refreshPrice
                        // can avoid a request.
                        priceCache.put(speaker.speaker_no, priceResult);
                    }
                    refreshPrice();

                    // VIP speakers start the membership and free-trial checks for logged-in users.
                    if (UserSession.getInstance().isLoggedIn())
                    {
                        checkVipAccess(speakerSetup);
                    }
                }
                if (draft != null)
                {
                    draft.advanced_params = "";
                }
                advancedParams = null;
            } else if (reqCode == 14 && data != null)
            {
                TextTemplate textSampleSelect = (TextTemplate) data.getSerializableExtra("key_textsample_select");
                if (textSampleSelect != null)
                {
                    setText(textSampleSelect.text);
                    // Code 21 is the message handleMessage turns into showKeyboard, posted after
                    // 100 ms.
                    view.setLabelId(21, 100L);
                }
                if (draft != null)
                {
                    draft.advanced_params = "";
                }
                advancedParams = null;
            } else if (reqCode == 15 && data != null)
            {
                // Forwards the advanced setup page's result to this screen's caller and closes the
                // editor.
                activity.setResult(-1, data);
                activity.finish();
            }
        }
    }

    public void onProgressUpdate(int progress, boolean fromUser)
    {
        this.progress = progress;
        if (fromUser)
        {
            // Maps the seek bar percentage to a segment index; for example 8 items at 50 gives 8 *
            // 50 / 100 = 4. The highlight only moves when the index changes.
            int index = getItemCount() * this.progress / 100;
            if (lastProgress != index)
            {
                highlightLyric(index);
                lastProgress = index;
            }
        }
    }

    public void onSeekStart()
    {
        seeking = true;
        canShowSlowHint = false;
    }

    /**
     * A seek is applied to the player only when this presenter's item is the one playing or
     * paused; the stored progress percentage is what is sent.
     */
    public void onSeekEnd()
    {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if (playerService != null && currentItem != null && currentItem.isSameAs(playerService.getCurrentItem()))
        {
            MusicPlayer.PlayState playState = playerService.getState();
            if (playState == MusicPlayer.PlayState.PLAYING || playState == MusicPlayer.PlayState.PAUSED)
            {
                playerService.setSeekOption(this.progress);
            }
        }
        seeking = false;
        // Message 18 lets slow-network hints show again after 2000 ms, so buffering right after
        // the seek stays quiet.
        view.setLabelId(18, 2000L);
    }

    public void onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // 提示用户保存草稿
            exitWork();
        }
    }

    public void onDialogDismiss(DialogInterface dialog)
    {
        int id = ((DialogCallback) dialog).getDialogId();
        // Id 10 is the loading dialog startAudit shows; dismissing it cancels the audit request
        // still in flight.
        if (id == 10 && synthHelper != null)
        {
            // 审核中对话框
            synthHelper.cancelRequest();
        }
    }

    /**
     * Refreshes the music, advanced parameters and draft from a new intent. The SynthInfo's music
     * fields are refreshed only if a SynthInfo already exists. A draft from the intent takes its
     * text as the edit baseline and stores the advanced parameters as JSON.
     */
    public void loadFromIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        bgMusic = (BgMusic) intent.getSerializableExtra("bgmusic");
        if (bgMusic != null)
        {
            if (synthInfo != null)
            {
                synthInfo.bgmusic_name = bgMusic.music_name;
                synthInfo.bgmusic_no = bgMusic.music_id;
                synthInfo.mBgMMp3Path = bgMusic.getFilePath();
                synthInfo.mBgMPcmPath = bgMusic.mPcmPath;

                synthInfo.mBgMHeaderTime = bgMusic.getBgMHeaderTime();
                synthInfo.mBgMEndTime = bgMusic.getBgMEndTime();
                synthInfo.mBgMVolume = bgMusic.getBgMVolume();
                synthInfo.mBgMusicUrl = bgMusic.audio_url;
            }
            view.setTitle(bgMusic.music_name);
        } else
        {
            view.setTitle(activity.getString(R.string.bgmusic_default_name));
        }
        advancedParams = (AdvancedParams)intent.getSerializableExtra("advanced_setup_params");
        draft = (UserDrafts) intent.getSerializableExtra("draft");
        if (null == draft) {
            return;
        }
        originalText = draft.works_text;
        draft.advanced_params = JSON.toJSONString(advancedParams);
    }

    /**
     * Must run before any other entry point, because it sets launchIntent, draftHelper and the
     * player receiver. Launch extras come first, then the deep-link Uri, then either draft
     * restoration (logged in and launched with a draft) or a fresh draft filled from the current
     * choices.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        launchIntent = activity.getIntent();
        draftHelper = new DraftDao(activity);
        synthInfo = (SynthInfo) launchIntent.getSerializableExtra("synthinfo");
        speaker = (Speaker) launchIntent.getSerializableExtra("anchor");
        if (speaker != null)
        {
            LogUtil.info("tester1", "excuteOnCreate: " + speaker.speaker_name);
        }
        bgMusic = (BgMusic) launchIntent.getSerializableExtra("bgmusic");
        loadBgMusic();
        // Defaults to 50 when no rate extra is present; applySpeaker later range-checks it for the
        // speaker's mode.
        speakingRate = launchIntent.getIntExtra("rate", 50);
        sampleId = launchIntent.getStringExtra("sampleid");
        sampleName = launchIntent.getStringExtra("samplename");
        sampleTag = (Tag) launchIntent.getSerializableExtra("tag");
        Speaker_price_listResult priceResult = (Speaker_price_listResult) launchIntent.getSerializableExtra("price");
        if (priceResult != null && priceResult.size() > 0 && speaker != null)
        {
            priceCache.put(speaker.speaker_no, priceResult);
        }
        fromType = launchIntent.getIntExtra("fromtype", 0);
        if (fromType == 8)
        {
            synthType = 8;
            view.setUser("");
            maxLength = launchIntent.getIntExtra("synth_max_num", 0);
        }
        // Also covers a "synth_max_num" of 0 or less when fromType is 8.
        if (maxLength <= 0)
        {
            AppBaseConfigResult appBaseConfig = CacheForEverHelper.getAppBaseConfig();
            maxLength = appBaseConfig != null ? appBaseConfig.temp_worsk_synth_max_len : 20000;
        }
        // Only fills speaker and text from the Uri when neither a SynthInfo nor a speaker came
        // with the intent.
        parseIntentData();
        initialSpeaker = speaker;
        if (synthInfo != null)
        {
            speakingText = synthInfo.speaking_text;
        }
        scene = (Scene) activity.getIntent().getSerializableExtra(Scene.KEY);
        draft = new UserDrafts();
        if (UserSession.getInstance().isLoggedIn() && isFromDraft())
        {// 从草稿进入，恢复草稿内容
            draft = (UserDrafts) launchIntent.getSerializableExtra("draft");
            originalDraft = new UserDrafts();
            // A local row with the same server id wins over the intent copy, because it holds
            // edits saved by autoSaveDraft.
            if (draftHelper.getIdByDraftsId(draft.drafts_id) != -1)
            {
                draft = draftHelper.getDraftByDraftsId(draft.drafts_id);
            }
            // Copied before anything else changes the draft, so exitWork can compare against the
            // state as restored.
            originalDraft = (UserDrafts) SerialCopier.deepCopy(draft);
            advancedParams = JSON.parseObject(draft.advanced_params, AdvancedParams.class);
            view.setUrl(draft.works_text);
            speakingRate = draft.rate;
            pitch = draft.default_pitch;
            // Both a speaker image and a name are needed to rebuild the speaker; only number, code
            // and name are set, and loadAnchor fills in the rest from the cache or the server.
            if (draft.speaker_url != null && !draft.speaker_url.isEmpty() && draft.speaker_name != null
                    && !draft.speaker_name.isEmpty())
            {
                view.setNote(draft.speaker_url);
                view.setKeyword(draft.speaker_name);
                if (speaker == null)
                {
                    speaker = new Speaker();
                }
                speaker.speaker_no = draft.speaker_no;
                speaker.speaker_code = draft.speaker_url;
                speaker.speaker_name = draft.speaker_name;
                LogUtil.error("tester1", "userdrafts: " + speaker.speaker_name);
                loadAnchor();
            }
            if (draft.bgmusic_url != null && !draft.bgmusic_url.isEmpty() && draft.bgmusic_name != null
                    && !draft.bgmusic_name.isEmpty())
            {
                view.setTitle(draft.bgmusic_name);
                if (bgMusic == null)
                {
                    bgMusic = new BgMusic();
                }
                bgMusic.audio_url = draft.bgmusic_url;
                bgMusic.music_name = draft.bgmusic_name;
                bgMusic.music_id = draft.bgmusic_no;
                // For local music the stored URL is a device path. The file is copied into the
                // local music directory under the MD5 of that path on a background thread, and
                // only when the copy does not exist yet.
                if (bgMusic.music_id.isEmpty())
                {// 本地背景音乐
                    bgMusic.mType = 1;
                    if (!FileUtil.exists(bgMusic.audio_url))
                    {
                        ToastUtil.show(activity, "该本地音乐不存在");
                    } else
                    {
                        bgMusic.mFilePath = StorageDirs.getInstance().getLocalMusicDir() + HashUtil.md5(bgMusic.audio_url) + "";
                        if (!FileUtil.exists(bgMusic.getFilePath()))
                        {
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    FileUtil.copyFile(new File(bgMusic.audio_url), new File(bgMusic.mFilePath));
                                }
                            }).start();
                        }
                    }
                }
                loadBgMusic();
            }
            // Prefers a cached scene with the same number; otherwise a minimal Scene is rebuilt
            // from the draft's stored number and name.
            scene = findSceneForDraft(draft);
            if (scene == null && draft.scene_name != null && !draft.scene_name.isEmpty())
            {
                if (scene == null)
                {
                    scene = new Scene();
                }
                scene.setSceneNo(draft.scene_no);
                scene.setSceneName(draft.scene_name);
                if (draft.scene_name.contains(""))
                {
                    scene.setIsRing(1);
                }
            }
        } else
        {
            // Without a draft, the resolved speaker, music and scene are copied into the fresh
            // draft so the first save has them.
            loadAnchor();
            if (speaker != null)
            {
                draft.speaker_name = speaker.speaker_name;
                draft.speaker_url = speaker.img_url;
                draft.speaker_no = speaker.speaker_no;
            }
            if (bgMusic != null)
            {
                draft.bgmusic_name = bgMusic.music_name;
                draft.bgmusic_url = bgMusic.audio_url;
                draft.bgmusic_no = bgMusic.music_id;
                draft.bgmusic_local_location = bgMusic.getFilePath();
            }
            if (scene != null)
            {
                draft.scene_no = scene.getSceneNo();
                draft.scene_url = scene.getIcon();
                draft.scene_name = scene.getSceneName();
            }
        }
        // Checked for both launch paths, so a VIP-only speaker triggers the membership and trial
        // checks right away.
        checkVipAccess(speaker);
        initViews();
        registerPlayReceiver();
        afterInit();
        // The calls above must come in this order: initViews needs the resolved speaker, music and
        // scene, and the receiver must exist before any playback starts.
        view.setStatus(model.isCreateHelpEnabled(), 100);
    }

    private void showSlowNetworkHint()
    {
        // Disabled during seeks and for 2000 ms after. Example: the first and second buffering
        // events toast, the third opens the dialog, the fourth onwards do nothing.
        if (!canShowSlowHint)
        {
            return;
        }
        slowNetworkCount++;
        if (slowNetworkCount < 3)
        {
            ToastUtil.show(activity, activity.getResources().getString(R.string.netslow_pleasewait));
        } else if (slowNetworkCount == 3)
        {
            final ConfirmDialog dialog = new ConfirmDialog(activity, "", activity.getResources().getString(R.string.not_affect_work_result),
                    activity.getResources().getString(R.string.know_that), "", false);
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener()
            {
                @Override
                public void onConfirm()
                {
                    dialog.dismiss();
                }

                @Override
                public void onCancel()
                {
                }
            });
            dialog.setupViews();
            dialog.show();
        }
    }

    private int getItemCount()
    {
        // segmentCount takes precedence, so items truncated away by computeSegmentEnd are not
        // counted for progress.
        return segmentCount > 0 ? segmentCount : (lrcItems != null ? lrcItems.size() : 0);
    }

    /**
     * Colors one segment: its start offset is the sum of the display lengths of all earlier
     * segments. Example: lengths 2, 3, 1 and index 2 give start 5 and end 6. If the highlighted
     * range would run past the editor text, the text has changed under playback, so playback
     * stops.
     */
    private void highlightLyric(int index)
    {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if (playerService != null && currentItem != null && currentItem.isSameAs(playerService.getCurrentItem()))
        {
            MusicPlayer.PlayState playState = playerService.getState();
            // Bails out only when this presenter's item is loaded but neither playing nor paused.
            // If another item is current, highlighting still proceeds.
            if (!(playState == MusicPlayer.PlayState.PAUSED || playState == MusicPlayer.PlayState.PLAYING))
            {
                return;
            }
        }
        if (lrcItems == null || index < 0 || index >= getItemCount())
        {
            return;
        }
        // Progress follows the segment only when the user is not dragging; for example index 3 of
        // 12 gives 25.
        if (!seeking)
        {
            int progress = index * 100 / getItemCount();
            view.setColor(progress);
        }

        LrcItem nextItem = lrcItems.get(index);
        String text = view.getText2();
        if (StringUtils.isNotEmpty(text) && StringUtils.isNotEmpty(nextItem.mDisPlayText))
        {
            int start = 0, end = 0, i = 0;
            while (i < index)
            {
                start += lrcItems.get(i).mDisPlayText.length();
                i++;
            }
            end = start + nextItem.mDisPlayText.length();
            if (end <= view.getText2().length())
            {
                final SpannableString spannable = new SpannableString(text);
                spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.highlight_client_color)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setHighlightText(spannable, end, index);
            } else
            {
                stopPlayback();
            }
        }
    }

    protected void showWatermark()
    {
        // Called on PAUSED; sets the view's saving flag only for a watermarked speaker while
        // watermarks are not suppressed.
        view.setSaving(!watermarkSuppressed && speaker.watermark);
    }

    private void onForceMusicComplete()
    {
    }

    private void onForceComplete()
    {
        // Shown once per play: the flag is cleared before the tip dialog opens.
        if (hasRemainingText)
        {
            hasRemainingText = false;
            showMaxLengthTips();
        }
        view.setColor(20000);
        // Message 17, after 500 ms, resets the view color to 0.
        view.setLabelId(17, 500L);
    }

    private void showMaxLengthTips()
    {
        // The resource string is formatted with the current maxLength so the tip quotes the actual
        // limit.
        ConfirmDialog maxLengthTips = new ConfirmDialog(activity, null, String.format(activity.getString(R.string.synth_maxlength_tips),
                maxLength), "", null, false);
        maxLengthTips.setupViews();
        maxLengthTips.show();
    }

    protected void onPlayStopped()
    {
        // canResume is false only while a play started by playSynth is active, so hiding the
        // keyboard happens once per play.
        view.setEnabledState(!canResume, !watermarkSuppressed);
        if (!canResume)
        {
            canResume = true;
            dismissHint();
        }
    }

    protected void hideWatermark()
    {
        view.setLoading(!watermarkSuppressed && speaker.watermark);
    }

    protected void onPlayError()
    {
        // Resets the view through its own codes and clears the input after a playback error.
        view.setMaxLength(15);
        dismissHint();
        view.clearInput();
    }

    protected void onPlayOpening()
    {
        view.save();
    }

    /**
     * Builds the editor launch intent. Tag, a non-empty price list and scene are added only when
     * present, so readers see null for missing ones.
     */
    public static final Intent createIntent(Context context, SynthInfo synthInfo, Speaker speaker, BgMusic bgMusic, int progress, String sampleId,
            String sampleName, Tag tag, Speaker_price_listResult price, Scene scene, int fromType)
    {
        Intent intent = new Intent(context, CreateWorkActivity.class);
        intent.putExtra("synthinfo", synthInfo);
        intent.putExtra("anchor", speaker);
        intent.putExtra("bgmusic", bgMusic);
        intent.putExtra("rate", progress);
        intent.putExtra("sampleid", sampleId);
        intent.putExtra("samplename", sampleName);
        intent.putExtra("form.key", fromType);
        if (tag != null)
        {
            intent.putExtra("tag", tag);
        }
        if (price != null && price.size() > 0)
        {
            intent.putExtra("price", price);
        }
        if (scene != null)
        {
            intent.putExtra(Scene.KEY, scene);
        }
        return intent;
    }

    public boolean isFromDraft()
    {
        // A draft extra in the launch intent marks a draft launch; the draft's contents are not
        // checked.
        return launchIntent.getSerializableExtra("draft") != null;
    }

    public boolean isFromSample()
    {
        return launchIntent.getSerializableExtra("sampleid") != null;
    }

    private void loadAnchor()
    {

        // Resolution order: the given speaker if it has a number, else the latest cached anchor,
        // else the config's default speaker number. The cached virtual anchor list then supplies
        // the full record.
        if (speaker == null || speaker.speaker_no == null)
        {
            speaker = CacheForEverHelper.getLatestAnchor();
        }
        String speakerNo = "";
        if (speaker != null)
        {
            speakerNo = speaker.speaker_no;
            LogUtil.error("tester1", "loadAnchor: mCurAnchor.speaker_no:" + speaker.speaker_no);
        } else
        {
            // 使用配置中的默认主播
            AppBaseConfigResult appBaseConfig = CacheForEverHelper.getAppBaseConfig();
            if (appBaseConfig != null && appBaseConfig.diyH5Config != null && StringUtils.isNotEmpty(appBaseConfig.diyH5Config.default_speaker_no))
            {
                speakerNo = appBaseConfig.diyH5Config.default_speaker_no;
                LogUtil.error("tester1", "" + speakerNo);
            }
        }
        SpeakersQryByCategResult speakersList = CacheForEverHelper.getVirtualAnchorList();
        boolean isSpeakerExist = false; // 是否有这个主播
        // 遍历主播列表获取默认选择的主播
        if (speakersList != null && speakersList.size() > 0)
        {
            for (int i = 0; i < speakersList.size(); i++)
            {
                if (speakerNo.equals(speakersList.speakers.get(i).speaker_no))
                {
                    speaker = speakersList.speakers.get(i);
                    LogUtil.error("tester1", "loadAnchor: 从缓存列表中找到:" + speaker.speaker_name);
                    isOffline = speaker.isOfflineSpeaker();
                    refreshSpeaker();
                    isSpeakerExist = true;
                    break;
                }
            }
        }
        // The server query needs a speaker object; when none could be resolved, loadSpeakerById
        // does nothing and the screen stays without a speaker.
        if (!isSpeakerExist)
        {
            // 缓存中没有这个主播，向服务器查询
            loadSpeakerById(true);
        }
    }

    private void loadBgMusic()
    {
        // Replaces the thin music object with the full cached record of the same music_id, if the
        // cached list holds one; otherwise the object is kept as is.
        if (bgMusic == null)
        {
            return;
        }
        Bgmusics_qry_by_categResult cache = CacheForEverHelper.getBgMusicResult("-1");
        if (cache != null && cache.size() > 0)
        {
            for (BgMusic tmp : cache.bgmusics)
            {
                if (tmp != null && tmp.music_id.equals(bgMusic.music_id))
                {
                    bgMusic = tmp;
                    break;
                }
            }
        }
    }

    private Scene findSceneForDraft(UserDrafts draft)
    {
        List<Scene> sceneList = CacheForEverHelper.getSceneList();
        if (sceneList != null)
        {
            for (Scene scene : sceneList)
            {
                // Scenes are matched by number only. When the cache misses, a non-zero number
                // starts a server lookup whose result is applied later in onSceneResult, so null
                // is returned for now.
                if (draft.scene_no == scene.getSceneNo())
                {
                    return scene;
                }
            }
        }
        if (draft.scene_no != 0)
        {
            loadSceneByNo(draft.scene_no);
        }
        return null;
    }

    // 铃声提示
    private void showRingLimit()
    {
        // Only ring scenes get the hint. The advertised text limit is 80 percent of the scene's
        // maximum, so a maximum of 100 shows 80, while validateInput enforces the full maximum.
        if (scene == null || scene.getIsRing() != 1)
        {
            return;
        }
        String ringHint = activity.getString(R.string.ring_text_limit_hint, scene.getMaxTime(), (int) (scene.getMaxText() * 0.8f));
        view.setLink(ringHint);
        Spanned html = Html.fromHtml(activity.getString(R.string.create_audio_work_ring_hint, scene.getMaxTime()));
        view.setInputText(html);
        hintText = String.valueOf(html);
    }

    private void onEventEnter(final String simpleName)
    {
        switch (fromType)
        {
        default:
            return;
        }
    }

    /**
     * originalText is captured last, after initTextInput has placed any launch text, so it is the
     * true starting point for edit detection.
     */
    private void initViews()
    {
        view.setDescription(scene == null ? activity.getString(R.string.normal_scene) : scene.getSceneName());
        if (scene != null && scene.getIsRing() == 1)
        {
            final String desc = activity.getString(R.string.ring_text_limit_hint, scene.getMaxTime(), (int) (scene.getMaxText() * 0.8f));
            view.setLink(desc);
        }
        initTextInput();
        refreshSpeaker();
        refreshPrice();
        refreshBgMusicName();
        originalText = view.getText2();
    }

    private void initTextInput()
    {
        // Registers this presenter as the length callback and attaches textWatcher, so length
        // limits and backward-delete handling apply to everything typed.
        view.bindTextInput(3, 20000, this, textWatcher);
        if (synthInfo != null && StringUtils.isNotEmpty(synthInfo.speaking_text))
        {
            view.setUrl(synthInfo.speaking_text);
            view.setCount(synthInfo.speaking_text.length());
        }
        // The hint replaces any scene hint set earlier, and it is what an empty editor
        // synthesizes.
        hintText = String.valueOf(Html.fromHtml(activity.getString(R.string.create_audio_work_hint)));
        view.setInputText(hintText);
        updateCharCount(view.getText2());
    }

    private void refreshSpeaker()
    {
        applySpeaker(true);
    }

    /**
     * Range-checks the rate for the speaker's mode. Offline rates outside the MSC bounds become
     * 50; online rates that are not multiples of 100 become 0, so 50 becomes 0 while 200 stays.
     * Online speakers with a pitch of 0 take the speaker's default_pitch.
     */
    private void applySpeaker(boolean updateRate)
    {
        if (speaker != null)
        {
            view.setKeyword(speaker.speaker_name);
            if (StringUtils.isNotEmpty(speaker.img_url))
            {
                view.setCover(speaker.img_url);
            }

            if (speaker.isOfflineSpeaker())
            {// 切换为离线主播
                if (speakingRate < SynthInfo.RATE_MSC_MIN || speakingRate > SynthInfo.RATE_MSC_MAX)
                {
                    speakingRate = 50;
                }
            } else
            {// 切换为在线主播
                if (speakingRate % 100 != 0)
                {
                    speakingRate = 0;
                }

                if (pitch == 0)
                {
                    pitch = speaker.default_pitch;
                }
            }
            view.setHint(SpeedAdjustDialog.progressToRateText(speakingRate, speaker.isOfflineSpeaker()));
            view.setMinLength(pitch);
            // Only refreshSpeaker passes true, letting initRate fill in an unset rate; selection
            // results pass false.
            if (updateRate)
            {
                initRate();
            }
        }

    }

    private void refreshBgMusicName()
    {
        if (bgMusic != null)
        {
            view.setTitle(bgMusic.music_name);
        } else
        {
            view.setTitle(activity.getResources().getString(R.string.bgmusic_default_name));
        }
    }

    private void refreshPrice()
    {
        // The view's progress indicator is hidden until a price list decides otherwise, so a stale
        // indicator from the previous speaker never lingers.
        view.setProgressVisible(false);
        if (speaker != null)
        {
            Speaker_price_listResult priceResult = priceCache.get(speaker.speaker_no);
            if (priceResult != null && priceResult.size() > 0)
            {
                applyPrice(priceResult);
            } else
            {
                loadPrice();
            }
        }
    }

    private void applyPrice(Speaker_price_listResult priceResult)
    {
        // VIP speakers always show the tip and indicator. Free speakers show their first label
        // only if they have one, and priced speakers show nothing.
        if (VipUtil.isVipSpeaker(speaker))
        {
            view.showTip("", -10892989);
            view.setProgressVisible(true);
        } else if (priceResult.free())
        {
            if (speaker.labels != null && speaker.labels.size() > 0)
            {
                view.setProgressVisible(true);
                view.setLabel(speaker.labels.get(0));
            } else
            {
                view.setProgressVisible(false);
            }
        } else
        {
            view.setProgressVisible(false);
        }
    }

    private void parseIntentData()
    {
        // Deep links only apply when the intent carried neither a SynthInfo nor a speaker. An
        // unknown speakerid still yields a Speaker holding just that number, which loadAnchor
        // later completes.
        if (synthInfo == null && speaker == null)
        {
            Uri uri = activity.getIntent().getData();
            String speakerid = getUriParam(uri, "speakerid");
            String text = getUriParam(uri, "text");
            Log.e("tester2", "speakerid = " + speakerid + "text = " + text);
            if (StringUtils.isNotEmpty(speakerid))
            {
                SpeakersQryByCategResult speakersList = CacheForEverHelper.getVirtualAnchorList();
                if (speakersList != null && speakersList.size() > 0)
                {
                    for (Speaker speaker : speakersList.speakers)
                    {
                        if (speakerid.equals(speaker.speaker_no))
                        {
                            this.speaker = speaker;
                            break;
                        }
                    }
                }
                if (this.speaker == null)
                {
                    this.speaker = new Speaker();
                    this.speaker.speaker_no = speakerid;
                }
            }

            if (StringUtils.isNotEmpty(text))
            {
                synthInfo = new SynthInfo();
                synthInfo.speaking_text = text;
            }
        }
    }

    private String getUriParam(Uri uri, String name)
    {
        String param = null;
        if (uri != null)
        {
            param = uri.getQueryParameter(name);
            if (param == null)
            {// 处理url中没有'?'的情况
                String head = uri.getScheme() + "://";
                String tmp = head + "query?" + uri.toString().substring(head.length());
                Uri uri2 = Uri.parse(tmp);
                param = uri2.getQueryParameter(name);
            }
        }
        return param;
    }

    private void initRate()
    {
        // Only an unset rate is replaced: the last cached speed is converted to the current
        // speaker's scale and shown as text.
        if (speakingRate == Integer.MIN_VALUE)
        {
            float lastSpeed = CacheForEverHelper.getLastSpeed();
            speakingRate = SpeedAdjustDialog.rateToProgress(lastSpeed, speaker.isOfflineSpeaker());
            view.setHint(SpeedAdjustDialog.formatRateText(lastSpeed));
        }
    }

    public void handleMessage(Message msg)
    {
        // Dispatch for delayed view messages: 11 and 17 reset the color, 12 refreshes speaker and
        // price, 13 highlights a segment, 15 shows loading, 16 prepares and plays, 18 allows slow
        // hints, 19 resets the UI, 20 plays pendingSynthInfo, 21 shows the keyboard.
        switch (msg.what)
        {
        case 11:
            view.setColor(0);
            break;
        case 12:
            refreshSpeaker();
            refreshPrice();
            break;
        case 13:
            highlightLyric((Integer) msg.obj);
            break;
        case 15:
            showLoading();
            break;
        case 16:
            prepareAndPlay();
            break;
        case 17:
            view.setColor(0);
            break;
        case 18:
            canShowSlowHint = true;
            break;
        case 19:
            resetUi();
            break;
        case 20:
            playSynth(pendingSynthInfo);
            break;
        case 21:
            view.showKeyboard();
            break;
        default:
            break;
        }
    }

    private void openSampleSelect()
    {
        Intent intent = new Intent(activity, TextSampleSelectActivity.class);
        view.startPageForResult(intent, 14, R.anim.push_left_in, R.anim.push_right_out);
    }

    private void resetUi()
    {
        view.publish();
        model.clearAudioCreateTip();
    }

    private void onPlayClickAction()
    {
        // One button toggles state: playing pauses, paused resumes, and idle starts a new preview.
        if (isPlaying())
        {
            pausePlayback();
        } else
        {
            if (isPaused())
            {
                PlayerService playerService = PlayerServiceHelper.getPlayerService();
                if (playerService != null)
                {
                    playerService.resumePlayback();
                }
                IDataTracker.reportEvent("", null);
                // Resuming also records the text with the server through submitSynth.
                submitSynth();
            } else
            {
                // A pending config or speaker lookup means a preview is already being prepared, so
                // the tap cancels it instead of starting another.
                if (serverConfigRequest != null || speakerRequest != null)
                {// 重置状态
                    cancelServerConfig();
                    cancelSpeakerRequest();
                    hideLoading();
                    return;
                }
                // Preview validation allows an empty editor with the cursor at 0, which then plays
                // the hint text.
                boolean validate = validateInput(true);
                if (validate)
                {
                    prepareAndPlay();
                    submitSynth();
                    IDataTracker.reportEvent("", null);
                }
            }
        }
    }

    private void submitSynth()
    {
        String nickName = speaker != null ? speaker.speaker_name : null;
        int sceneNo = draft != null ? draft.scene_no : 0;
        String bgMusicNo = bgMusic != null ? bgMusic.getMusicId() : null;
        // Requires a non-null speaker; reached only after validateInput or prepareAndPlay had one.
        submitAudit(view.getText2(), speaker.speaker_no, bgMusicNo, sceneNo, speaker.speaker_name);
    }

    private void startAudit()
    {
        // Final synthesis needs non-empty text, a speaker and a length within the scene's maximum.
        if (!validateInput(false))
        {
            return;
        }
        onAuditStart();
        synthHelper = new SensitiveWordHelper(activity, this);
        // The same settings with cached PCM and music files skip synthesis and go straight to the
        // preview page.
        if (buildSynthInfo(false).isSame(synthInfo) && isCacheReady())
        {
            synthHelper.checkAuditResult("", auditResult, new SensitiveWordHelper.ResultCallback()
            {
                @Override
                public void onResult(boolean isAllowed)
                {
                    openPreview(true);
                }
            });
        } else if (StringUtils.isNotEmpty(lastText) && lastText.equals(view.getText2()) && auditResult != null)
        {// 与上次文本一致
            synthHelper.checkAuditResult("", auditResult, new SensitiveWordHelper.ResultCallback()
            {
                @Override
                public void onResult(boolean isAllowed)
                {
                    startSynthDialog();
                }
            });
        } else
        {
            // The text is remembered before the reply arrives, so a retry with the same text can
            // reuse the result. Dialog id 10 lets onDialogDismiss cancel the request.
            auditResult = null;
            synthHelper.requestAudit(view.getText2());
            lastText = view.getText2();
            view.showLoadingDialog(-1, false, 10);
        }
    }

    private void onAuditStart()
    {
    }

    @Override
    public void onHttpResult(BaseHttpResult result, int reason)
    {
        // Each outcome leads to startSynthDialog: network errors, timeouts and server errors go
        // straight there, and a successful audit goes there through the checkAuditResult callback
        // after being stored.
        view.onDelete();
        if (reason == 1)
        {// 没网络, 继续走
            startSynthDialog();
        } else if (reason == 2)
        {// 请求超时 继续走
            startSynthDialog();
        } else
        {
            CommAduitTextResult audit = (CommAduitTextResult) result;
            if (audit.requestSuccess())
            {// 审核成功开始合成
                auditResult = audit;
                synthHelper.checkAuditResult("", auditResult, new SensitiveWordHelper.ResultCallback()
                {
                    @Override
                    public void onResult(boolean isAllowed)
                    {
                        startSynthDialog();
                    }
                });
            } else
            { // 审核错误 继续走
                startSynthDialog();
            }
        }
    }

    private void openVirtualAnchorSelect()
    {
        Intent intent = new Intent(activity, VirtualAnchorSelectActivity.class);
        // The selection page gets the cleaned text and a preview SynthInfo so it can audition
        // speakers with this text; its result returns with request code 10.
        intent.putExtra("content", toSynthText(view.getText2()));
        intent.putExtra("synthinfo", buildSynthInfo(true));
        intent.putExtra("bgmusic", bgMusic);
        intent.putExtra("tag", speakerTag);
        intent.putExtra("tag_sample", sampleTag);
        intent.putExtra(Scene.KEY, scene);

        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "2");
        IDataTracker.reportEvent("", map);
        view.startPageForResult(intent, 10, R.anim.push_left_in, R.anim.push_right_out);
        // 记录播放状态
        playingBeforeLaunch = isPlaying();
    }

    private void openBgMusicSelect()
    {
        // Opens music selection with the current tag, category, scene and music as context; the
        // result comes back with request code 11.
        Intent intent = new Intent(activity, BgMusicSelectActivity.class);
        if (sampleTag != null)
        {
            intent.putExtra("tag", sampleTag);
        }

        if (category != null)
        {
            intent.putExtra("category", category);
        }
        if (scene != null)
        {
            intent.putExtra("scene", scene);
        }
        if (bgMusic != null)
        {
            intent.putExtra("bgmusic", bgMusic);
        }
        intent.putExtra("from_type", 1);
        view.startPageForResult(intent, 11, R.anim.push_left_in, R.anim.push_right_out);
        // 记录播放状态
        playingBeforeLaunch = isPlaying();
    }

    private void openHelp()
    {
        Intent intent = new Intent(activity, CommonH5Activity.class);
        String url = LinkUtil.buildLinkUrl(activity.getString(R.string.help_url), activity);
        intent.putExtra("link_url", url);
        intent.putExtra("title", activity.getString(R.string.create_help));
        intent.putExtra("right_action", 2);
        intent.putExtra("righttv_text", "");
        view.startPage(intent);
        IDataTracker.reportEvent("", null);
    }

    private void setText(String text)
    {
        // Sample text reaches the editor through the view; the text watcher then updates the
        // count.
        view.setTips(text);
    }

    private void openRateDialog()
    {
        // The offline scale is used if either the resolved speaker is offline or the app is in
        // offline mode; the same choice must be used when converting back.
        final boolean isLocalRate = speaker != null && speaker.isOfflineSpeaker();
        new SpeedAdjustDialog(activity, speakingRate, isOffline || isLocalRate, new SpeedAdjustDialog.SpeedChangeListener()
        {
            @Override
            public void onSpeedSelected(float speed)
            {
                int rate = SpeedAdjustDialog.rateToProgress(speed, isOffline || isLocalRate);
                // Picking the current rate again does nothing, so the preview is not rebuilt
                // needlessly.
                if (speakingRate == rate)
                {
                    return;
                }
                speakingRate = rate;
                CacheForEverHelper.cacheLastSpeed(speed);
                if (draft != null)
                {
                    draft.advanced_params = "";
                }
                advancedParams = null;
                updateSynthText();
                view.setHint(SpeedAdjustDialog.formatRateText(speed));
                if (draft != null)
                {
                    draft.rate = speakingRate;
                }
            }
        }).show();
        playingBeforeLaunch = isPlaying();
    }

    private void openPitchDialog()
    {
        PitchAdjustDialog.newInstance(pitch, this).show(activity.getSupportFragmentManager(), "pitch");
    }

    // 音调调节
    @Override
    public void onPitchSelected(int newPitch)
    {
        // Only an actual change rebuilds the preview and updates the view.
        if (pitch != newPitch)
        {
            pitch = newPitch;
            updateSynthText();
            view.setMinLength(newPitch);
        }
    }

    /**
     * Rebuilds the preview after a setting changes. An empty editor uses the hint text, and
     * normalized text is written back to the editor. If audio is playing it is stopped and message
     * 16 restarts preparation after 100 ms; otherwise preparation starts at once.
     */
    public void updateSynthText()
    {
        IDataTracker.reportEvent("", null);
        if (speaker == null)
        {
            activity.showToast("");
            return;
        }
        String content = view.getText2();
        if (StringUtils.isEmpty(content))
        {
            content = hintText;
        }
        String normText = TextNormalizer.normalize(content);
        if (!content.equals(normText))
        {
            view.setUrl(normText);
        }
        String text = toSynthText(normText);
        // Nothing plays when the cleaned text is empty or the text from the cursor onward exceeds
        // maxLength.
        if (StringUtils.isEmpty(text) || exceedsMaxLength(normText))
        {
            return;
        }

        if (isPlaying())
        {// 正在播放，停止后重新合成
            stopPlayback();
            view.setColor(0);
            canResume = true;
            view.setLabelId(16, 100L);
        } else
        {
            prepareAndPlay();
        }
    }

    private void updateCharCount(String content)
    {
        String text = toSynthText(content);
        int len = text == null ? 0 : text.length();
        // Shows the length of the cleaned text, the same measure getTextLength gives the input
        // filter.
        String count = String.format("", String.valueOf(len));
        view.setText2(count);
    }

    public static String toSynthText(String content)
    {
        // Static so that static helpers and other classes measure text the same way.
        return TextCleaner.filter(content, "");
    }

    /**
     * isSynth is true for preview and false for final synthesis. Both write normalized text back
     * to the editor. Only final synthesis rejects empty text outright, while preview rejects it
     * only when the cursor is away from position 0, and only preview checks maxLength. Both need a
     * speaker and respect the scene's text maximum.
     */
    private boolean validateInput(boolean isSynth)
    {
        String content = view.getText2();
        String normText = TextNormalizer.normalize(content);
        if (!normText.equals(content))
        {
            view.setUrl(normText);
        }
        String text = toSynthText(normText);
        if (!isSynth)
        {
            if (StringUtils.isEmpty(text))
            {
                ToastUtil.show(activity, "");
                return false;
            }
        } else
        {
            if (StringUtils.isEmpty(text))
            {
                view.setCount(view.getType());
                if (view.getSelectionStart() != 0)
                {
                    ToastUtil.show(activity, "");
                    return false;
                }
            }

            if (exceedsMaxLength(normText))
            {
                showMaxLengthTips();
                view.setCount(0);
                return false;
            }
        }
        if (speaker == null)
        {
            ToastUtil.show(activity, activity.getResources().getString(R.string.anchor_error));
            return false;
        }
        if (scene != null && !TextUtils.isEmpty(text) && scene.getMaxText() > 0 && text.length() > scene.getMaxText())
        {
            ToastUtil.show(activity, String.format("“%s”作品文字不能超过%s个", scene.getSceneName(), scene.getMaxText()));
            return false;
        }
        return true;
    }

    private boolean exceedsMaxLength(String content)
    {
        // Counts from the cursor onward, because preview starts at the cursor's segment. A cursor
        // at the end counts the whole text: with 100 characters and the cursor at 100 all 100
        // count, and with the cursor at 30 only the last 70 count.
        int pos = view.getSelectionEnd();
        if (pos == content.length())
        {
            pos = 0;
        }
        int len = toSynthText(content.substring(pos)).length();
        return len > maxLength;
    }

    /**
     * cache true builds a preview request (hint fallback, MP3); false builds the final one (editor
     * text only, WAV). The cache path hashes text, speaker, rate and pitch, so changing any of
     * them gives a new path. A speaker with using_mode 1 selects the local engine.
     */
    private SynthInfo buildSynthInfo(boolean cache)
    {
        String text = view.getText2();
        if (cache && StringUtils.isEmpty(text))
        {
            text = hintText;
        }
        String normText = TextNormalizer.normalize(text);

        SynthInfo synthInfo = new SynthInfo();
        synthInfo.speaker_no = speaker != null ? speaker.speaker_no : null;
        synthInfo.bgmusic_no = bgMusic != null ? bgMusic.getMusicId() : null;
        synthInfo.speaking_text = TextCleaner.stripMarkup(normText);
        synthInfo.speaking_rate = String.valueOf(speakingRate);
        synthInfo.speaker_name = speaker != null ? speaker.speaker_name : null;
        synthInfo.speaker_img_url = speaker != null ? speaker.img_url : null;
        synthInfo.bgmusic_name = bgMusic != null ? bgMusic.music_name : null;
        synthInfo.mBgMHeaderTime = bgMusic != null ? bgMusic.getBgMHeaderTime() : 0;
        synthInfo.mBgMEndTime = bgMusic != null ? bgMusic.getBgMEndTime() : 0;
        synthInfo.mBgMVolume = bgMusic != null ? bgMusic.getBgMVolume() : 0;
        synthInfo.mBgMusicUrl = bgMusic != null ? bgMusic.audio_url : null;

        synthInfo.cacheFilePath = buildCacheFilePath(synthInfo.speaking_text, synthInfo.speaker_no, synthInfo.speaking_rate,pitch);
        synthInfo.speaker_mscname = speaker != null ? speaker.speaker_code : "";
        synthInfo.speaking_volumn = speaker != null ? speaker.default_volume : "20";
        synthInfo.default_pitch = pitch;
        if (speaker != null && 1 == speaker.using_mode)
        {// 离线
            synthInfo.engineType = "local";
        } else
        {
            synthInfo.engineType = "cloud";
        }
        synthInfo.ttsResPath = buildResourcePath(synthInfo.speaker_mscname);
        synthInfo.mSynthType = this.synthType;
        synthInfo.mSampleId = this.sampleId;
        synthInfo.mSampleName = this.sampleName;
        if(speaker != null && speaker.labels != null && !speaker.labels.isEmpty())
        {
            synthInfo.mSpeakerLabel = speaker.labels.get(0);
        }
        synthInfo.mFromType = fromType;
        synthInfo.resAudioFormat = cache ? SynthInfo.AUDIO_FROMAT_MP3 : SynthInfo.AUDIO_FROMAT_WAV;
        return synthInfo;
    }

    private int getCurrentLrcIndex()
    {
        // Maps the cursor to the segment containing it. For segment lengths 3, 4 and 2, a cursor
        // at 5 gives 1, since 3 <= 5 < 7. A cursor at exactly 9, the end, wraps to 0 so playback
        // restarts from the top; anything else past the end gives the last index.
        if (lrcItems == null || lrcItems.isEmpty())
        {
            return 0;
        }
        int pos = view.getSelectionEnd();
        int count = lrcItems.size();
        int charCnt = 0;
        for (int i = 0; i < count; i++)
        {
            if (pos >= charCnt && pos < charCnt + lrcItems.get(i).mDisPlayText.length())
            {
                return i;
            }
            charCnt += lrcItems.get(i).mDisPlayText.length();
        }
        if (pos == charCnt)
        {
            return 0;
        }
        return lrcItems.size() - 1;
    }

    private void prepareAndPlay()
    {
        // Preparation order matters: synth servers must be known, then an offline speaker needs
        // its msc name, and only then is the text segmented. Each missing step starts a request
        // whose callback re-enters this path.
        pendingSynthInfo = buildSynthInfo(true);
        if (serverConfig == null || serverConfig.size() <= 0)
        {
            serverConfig = CacheForEverHelper.getAppSynthServer();
        }

        if (serverConfig == null || serverConfig.size() <= 0)
        {
            loadServerConfig(null);
            return;
        }

        if ((isOffline || isLocalEngine(pendingSynthInfo)) && StringUtils.isEmpty(pendingSynthInfo.speaker_mscname))
        {
            loadSpeakerById(false);
            return;
        }
        // An empty editor means the hint text is playing, so it is parsed locally; typed text goes
        // to server segmentation and is also recorded through submitSynth.
        if (view.getText2().isEmpty())
        {
            loadLyricsAsync();
        } else
        {
            requestSynthAndShow();
            submitSynth();
        }
    }

    /**
     * Builds the player item from the given SynthInfo and starts it. It needs a speaker and a
     * running PlayerService; canResume is cleared before either check.
     */
    private void playSynth(SynthInfo info)
    {
        if (speaker == null)
        {
            return;
        }
        canResume = false;
        String mServerUrl = getServerUrl(info.speaker_no);
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if (playerService == null)
        {
            return;
        }
        // Computed before the item is built, because truncation may shorten the last segment's
        // synth text.
        this.segmentCount = computeSegmentEnd();
        // 当背景音乐是本地音乐的时候，判断音乐是否存在
        if (this.bgMusic != null && this.bgMusic.mType == 1)
        {
            // A local track deleted since it was chosen is dropped from both state and request, so
            // playback continues without music.
            if (!FileUtil.exists(this.bgMusic.getFilePath()))
            {
                view.setIcon("本地背景乐已被删除");
                this.bgMusic = null;
                refreshBgMusicName();
                info.mBgMusicUrl = null;
            }
        }

        TtsItem item = null;
        // The offline or local engine gets an IflyTtsItem carrying the segments, the starting
        // segment index and the segment count; online speakers stream from the speaker's server
        // through a StreamSource that starts at the cursor's segment.
        if (isLocalEngine(info) || isOffline)
        {
            item = new IflyTtsItem(null, activity, info.mBgMusicUrl, StorageDirs.getInstance().getBgMusicRelativePath(),
                    this.bgMusic != null ? this.bgMusic.getFileName() : null, info.speaking_text, info.speaker_mscname, info.speaking_rate,
                    info.engineType, info.ttsResPath, info.speaking_volumn, info.default_pitch);
            ((IflyTtsItem) item).setLrcItems(this.lrcItems);
            ((IflyTtsItem) item).setDuration(getCurrentLrcIndex());
            ((IflyTtsItem) item).setPosition(this.segmentCount);
        } else
        {
            item = new NetTtsItem(mServerUrl, activity, info.mBgMusicUrl, StorageDirs.getInstance().getBgMusicRelativePath(),
                    this.bgMusic != null ? this.bgMusic.getFileName() : null);
            ((NetTtsItem) item).setLrcItems(this.lrcItems);
            final StreamSource source = new StreamSource(activity);
            source.setSynthInfo(info);
            source.setSegmentCount(this.segmentCount);
            source.setStartIndex(getCurrentLrcIndex());
            ((NetTtsItem) item).setStreamSource(source);
        }

        if (this.bgMusic != null)
        {
            item.setPlayParams(2000L, 2000L, this.bgMusic.getBgMVolume());
        }
        final MusicPlayer.PlayState state = playerService.getState();
        PlayableItem current = playerService.getCurrentItem();
        // If the same item is already loaded, it is not restarted: an active one is left alone and
        // a paused one resumes.
        if (item.isSameAs(current) && currentItem != null && currentItem.isSameAs(current))
        {
            if (state == MusicPlayer.PlayState.OPENING || state == MusicPlayer.PlayState.PREPARE || state == MusicPlayer.PlayState.PLAYING)
            {
                playerService.isPlayingNow();
                return;
            } else if (state == MusicPlayer.PlayState.PAUSED)
            {
                playerService.resumePlayback();
                return;
            }
        }

        if (!"local".equals(info.engineType))
        {
            // Cloud playback shows loading at once through message 15, since streaming takes a
            // while to start.
            view.setLabelId(15, 0L);
        }
        currentItem = item;
        // Watermarked speakers play through playUrl with the watermark URL and volume from the app
        // base config.
        if (speaker.watermark)
        {
            AppBaseConfigResult res = CacheForEverHelper.getAppBaseConfig();
            if (res != null)
            {
                playerService.playUrl(currentItem, res.wmurl, res.wmvolume);
            }
        } else
        {
            playerService.play(currentItem);
        }
    }

    public boolean isLocalEngine(SynthInfo synthInfo)
    {
        return "local".equals(synthInfo.engineType);
    }

    private String buildResourcePath(String speaker_mscname)
    {
        // Joins two asset resource paths with a semicolon, the second built around the speaker's
        // msc name.
        StringBuffer sb = new StringBuffer();
        sb.append(ResourceUtil.generateResourcePath(activity, ResourceUtil.RESOURCE_TYPE.assets, ""));
        sb.append(";");
        sb.append(ResourceUtil.generateResourcePath(activity, ResourceUtil.RESOURCE_TYPE.assets, "" + speaker_mscname + ""));
        return sb.toString();
    }

    // 本地解析当前文本的歌词
    private void loadLyricsAsync()
    {
        // Parses pendingSynthInfo's text on a new thread, then message 20 starts playSynth;
        // pendingSynthInfo must already be set.
        showLoading();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                lrcItems = LrcParser.parseLrc(pendingSynthInfo.speaking_text);
                view.setLabelId(20, 0L);
            }
        }).start();
    }

    private void requestSynthAndShow()
    {
        showLoading();
        // The speaking text is normalized for certain speakers before it goes to segmentation.
        String normText = normalizeSpeakingText(view.getText2());
        loadSegments(normText);
    }

    private String getServerUrl(String speakerNo)
    {
        String url = null;
        // Each speaker_no may map to its own server; an empty speaker number or an unknown mapping
        // falls back to the default URL resource.
        if (StringUtils.isNotEmpty(speakerNo))
        {
            if (serverConfig == null || serverConfig.size() <= 0)
            {
                serverConfig = CacheForEverHelper.getAppSynthServer();
            }
            if (serverConfig != null && serverConfig.size() > 0)
            {
                url = serverConfig.getServer(speakerNo);
            }
        }
        if (StringUtils.isEmpty(url))
        {// 默认合成服务器地址
            url = activity.getString(R.string.default_synth_serverurl);
        }
        return url;
    }

    public static String buildCacheFilePath(String content, String speakerNo, String rate, int pitch)
    {
        // Example: text "hi", speaker "12", rate "0" and pitch 50 hash "hi_12_0_50" into a file
        // name under the works cache directory.
        return StorageDirs.getInstance().getWorksCacheDir(UVoiceApplication.getInstance()) + HashUtil.md5(content + "_" + speakerNo + "_" + rate + "_" + pitch);
    }

    private void showLoading()
    {
        view.cancelEdit();
    }

    private void hideLoading()
    {
        view.finishEdit();
    }

    private String makeDefaultWorkName()
    {
        // Cleans the text and applies a regex replacement, then keeps at most ten characters, so a
        // 25-character result yields its first ten.
        String text = TextCleaner.filter(view.getText2().trim(), "");
        text = Pattern.compile("").matcher(text).replaceAll("");
        if (text.length() <= 10)
        {
            return text;
        }
        return text.substring(0, 10);
    }

    private void startSynthDialog()
    {
        // Rebuilds the final SynthInfo from current settings and stops preview audio before the
        // long synthesis starts.
        synthInfo = buildSynthInfo(false);
        stopPlayback();
        showSynthDialog();
    }

    private void registerPlayReceiver()
    {
        // The receiver is registered through LocalBroadcastManager and matches only the player
        // actions listed; release must unregister it.
        playStateReceiver = new PlayStateReceiver(this);
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction("com.iflytek.somusicbeta.playstatechanged");
        stateFilter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        stateFilter.addAction("com.iflytek.somusicbeta.playbackerror");
        stateFilter.addAction("com.iflytek.somusicbeta.volchenged");
        stateFilter.addAction("com.iflytek.somusicbeta.buffering");
        stateFilter.addAction("com.iflytek.somusicbeta.playbackprepare");
        stateFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        stateFilter.addAction("com.iflytek.woting.phone");
        stateFilter.addAction("com.iflytek.somusicbeta.streamdata_end");
        stateFilter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
        stateFilter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
        LocalBroadcastManager.getInstance(activity).registerReceiver(playStateReceiver, stateFilter);
    }

    private void unregisterPlayReceiver()
    {
        if (playStateReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playStateReceiver);
    }

    private boolean isPlaying()
    {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if (playerService != null && currentItem != null && currentItem.isSameAs(playerService.getCurrentItem()))
        {
            MusicPlayer.PlayState playState = playerService.getState();
            // OPENING and PREPARE count as playing, so a tap during start-up is handled as a
            // pause.
            return playState == MusicPlayer.PlayState.OPENING || playState == MusicPlayer.PlayState.PLAYING || playState == MusicPlayer.PlayState.PREPARE;
        }
        return false;
    }

    private boolean isPaused()
    {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if (playerService != null && currentItem != null && currentItem.isSameAs(playerService.getCurrentItem()))
        {
            return playerService.getState() == MusicPlayer.PlayState.PAUSED;
        }
        return false;
    }

    private void stopPlayback()
    {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if (playerService != null && currentItem != null && currentItem.isSameAs(playerService.getCurrentItem()))
        {
            MusicPlayer.PlayState playState = playerService.getState();
            if (playState == MusicPlayer.PlayState.OPENING || playState == MusicPlayer.PlayState.PLAYING || playState == MusicPlayer.PlayState.PREPARE
                    || playState == MusicPlayer.PlayState.PAUSED)
            {
                // Stops only this presenter's item, and only in an active or paused state.
                playerService.stopAndClear();
            }
        }
    }

    private void pausePlayback()
    {
        PlayerService playerService = PlayerServiceHelper.getPlayerService();
        if (playerService != null && currentItem != null && currentItem.isSameAs(playerService.getCurrentItem()))
        {
            MusicPlayer.PlayState playState = playerService.getState();
            // An item still opening or preparing has nothing to pause yet, so it is stopped and
            // cleared.
            if (playState == MusicPlayer.PlayState.OPENING || playState == MusicPlayer.PlayState.PREPARE)
            {
                playerService.stopAndClear();
            } else if (playState == MusicPlayer.PlayState.PLAYING)
            {
                playerService.isPlayingNow();
            }
        }
    }

    /**
     * Before leaving, logged-in users have the draft synced from the UI. An empty new work deletes
     * its server draft and leaves. An unchanged restored draft leaves silently. Anything else asks
     * through DraftDialog. Guests get a local DraftCache instead.
     */
    private void exitWork()
    {
        IDataTracker.reportEvent("", null);
        stopPlayback();
        if (UserSession.getInstance().isLoggedIn())
        {// 用户已登录
            final String worksText = view.getText2();
            syncDraftFromUi();
            if (worksText.isEmpty() && !isFromDraft())
            {// 输入文字为空
                // An id of "-1" is treated as no server draft. Even when a delete starts, the
                // screen finishes right away rather than waiting for the callback.
                if (draft != null && draft.drafts_id != null && !draft.drafts_id.equals("-1"))
                {// 如果草稿存在,则从草稿删除
                    deleteDraft(draft.drafts_id);
                }
                activity.setResult(-1, launchIntent);
                activity.finish();
            } else
            {
                if (isFromDraft() && originalDraft != null && draft.drafts_id != null && !draft.drafts_id.equals("-1"))
                {// 草稿项与原有设置未改变则不提示
                    // Compared with UserDrafts.equals against the copy taken in onCreate.
                    if (originalDraft.equals(draft))
                    {
                        activity.setResult(-1, launchIntent);
                        activity.finish();
                        return;
                    }
                }
                // The dialog's flag tells it whether there is text to save.
                final DraftDialog dialog = new DraftDialog(activity, exitDialogListener, StringUtils.isNotEmpty(worksText));
                dialog.show();
            }
        } else
        {// 用户未登录 缓存到本地草稿
            SynthInfo synthInfoTmp = new SynthInfo();
            synthInfoTmp.speaking_text = view.getText2();
            DraftCache draftCache = new DraftCache(speaker, bgMusic, synthInfoTmp, speakingRate);
            CacheForEverHelper.cacheCreateDraft(draftCache);
            activity.setResult(-1, launchIntent);
            activity.finish();
        }
    }

    private void dismissHint()
    {
        view.hideKeyboard();
    }

    public static void clearCache()
    {
        if (cacheMap != null)
        {
            cacheMap.clear();
        }
    }

    /** 计算在字数上限内可播放的段数，超出部分会被截断 */
    private int computeSegmentEnd()
    {
        // Walks the segments adding cleaned lengths and stops at maxLength. Example with a limit
        // of 10: lengths 4, 6, 3 stop exactly after the second, return 2 and flag remaining text.
        // Lengths 4, 4, 5 reach 13 on the third, so its synth text is trimmed to 2 cleaned
        // characters, stored back into the item, and 3 is returned.
        hasRemainingText = false;
        if (lrcItems == null)
        {
            return 0;
        }
        if (maxLength <= 0)
        {
            // A limit of 0 or less means no truncation.
            return lrcItems.size();
        }
        int lrcCount = lrcItems.size();
        int textCount = 0;
        for (int i = 0; i < lrcCount; i++)
        {
            LrcItem item = lrcItems.get(i);
            String lyc = item.mSynthText;
            boolean isCut = false;
            int len = TextCleaner.filter(lyc, "").length();
            if (textCount + len == maxLength)
            {
                if (i < lrcCount - 1)
                {
                    hasRemainingText = true;
                }
                return i + 1;
            }
            int end;
            while ((end = textCount + len) > maxLength)
            {
                // Trimming removes six or seven characters when the segment ends with one of the
                // checked suffixes and one character otherwise, so a multi-character token is
                // removed whole.
                if (lyc.endsWith(""))
                {
                    lyc = lyc.substring(0, lyc.length() - 6);
                } else if (lyc.endsWith("") || lyc.endsWith(""))
                {
                    lyc = lyc.substring(0, lyc.length() - 7);
                } else
                {
                    lyc = lyc.substring(0, lyc.length() - 1);
                }
                len = TextCleaner.filter(lyc, "").length();
                isCut = true;
            }
            if (isCut)
            {
                item.mSynthText = lyc;
                hasRemainingText = true;
                return i + 1;
            }
            textCount = end;
        }
        return lrcCount;
    }

    private void showSynthDialog()
    {
        progressDialog = new SynthProgressDialog(activity, "");
        // Cancelling the progress dialog asks for confirmation: confirming stops the task, and
        // declining shows the same progress dialog again.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                final ConfirmDialog cancelDialog = new ConfirmDialog(activity, "", "", false);
                cancelDialog.setListener(new ConfirmDialog.ConfirmDialogListener()
                {
                    @Override
                    public void onConfirm()
                    {
                        cancelSynth();
                        if (progressDialog != null)
                        {
                            progressDialog = null;
                        }
                    }

                    @Override
                    public void onCancel()
                    {
                        if (progressDialog != null)
                        {
                            progressDialog.show();
                        }
                    }
                });
                cancelDialog.show();
            }
        });
        progressDialog.show();
        // Old output paths are cleared before starting, so isCacheReady cannot match files from an
        // earlier synthesis.
        clearTempPaths();

        synthLoader = new VoiceSynthTask(activity, synthInfo, bgMusic, this);
        synthLoader.startSynthesis(isOffline);
    }

    private void cancelSynth()
    {
        if (synthLoader != null)
        {
            synthLoader.cancel();
            synthLoader = null;
        }
    }

    private boolean isCacheReady()
    {
        // Cached files count only if the TTS PCM exists and, when music is chosen, both music
        // files exist.
        if (synthInfo == null)
        {
            return false;
        }
        if (!FileUtil.exists(synthInfo.mTTSPcmPath))
        {
            return false;
        }
        if (bgMusic != null && (!FileUtil.exists(synthInfo.mBgMMp3Path) || !FileUtil.exists(synthInfo.mBgMPcmPath)))
        {
            return false;
        }
        return true;
    }

    private void clearTempPaths()
    {
        if (synthInfo != null)
        {
            synthInfo.mTTSMp3Path = null;
            synthInfo.mTTSPcmPath = null;
            synthInfo.mBgMMp3Path = null;
            synthInfo.mBgMPcmPath = null;
        }
    }

    private void openPreview(boolean fromSynth)
    {
        stopPlayback();
        if (synthInfo != null)
        {
            synthInfo.defaultWorkName = makeDefaultWorkName();
        }
        // Edited text invalidates the advanced parameters because they were set up for the old
        // text.
        if (!originalText.equals(view.getText2()))
        {// 编辑器内容修改后清除高级设置参数
            advancedParams = null;
            if (draft != null)
            {
                draft.advanced_params = "";
            }
        }

        // Opens the advanced setup page with request code 15; its result is forwarded by
        // onActivityResult. speaker must be non-null.
        Intent intent = AdvancedSetupPresenter.createIntent(activity, sampleTag, bgMusic, category, synthInfo, speaker,
                priceCache.get(speaker.speaker_no), advancedParams, scene, draft);
        activity.startActivityForResultWithAnim(intent, 15, R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onComplete(final String ttsMp3File, final String ttsPcmFile, final String bgMp3File, final String bgPcmFile)
    {
        // All UI and SynthInfo updates are posted to the UI thread before they run.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dismissSynthDialog();
                synthInfo.mTTSMp3Path = ttsMp3File;
                synthInfo.mTTSPcmPath = ttsPcmFile;
                synthInfo.mBgMMp3Path = bgMp3File;
                synthInfo.mBgMPcmPath = bgPcmFile;
                if (scene != null && scene.getIsRing() == 1)
                {
                    // Ring scenes check the PCM duration in milliseconds against the limit in
                    // seconds; a 30-second limit allows up to 30000 ms. The PCM is deleted when
                    // the limit is exceeded, so isCacheReady fails and the next attempt
                    // synthesizes again.
                    long duration = AudioLengthUtil.getDuration(new File(ttsPcmFile).length());
                    if (duration > scene.getMaxTime() * 1000)
                    {// 铃声超过时长限制
                        showRingDialog(duration, scene);
                        AudioFileUtil.deleteFile(ttsPcmFile);
                        return;
                    }
                }
                openPreview(true);
            }
        });

    }

    @Override
    public void onError(final int errorType)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Error type 1 reports a music problem, 3 a network problem, and any other value a
                // synthesis failure; the dialog closes in every case.
                if (errorType == 1)
                {// 背景音乐错误
                    view.setIcon(activity.getString(R.string.bgmusic_error));
                } else if (errorType == 3)
                {
                    view.setIcon(activity.getString(R.string.network_exception_retry_later));
                } else
                {// 合成失败
                    view.setIcon(activity.getString(R.string.works_synth_error));
                }
                dismissSynthDialog();
            }
        });
    }

    @Override
    public void onProgress(final int totalProgress)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog != null)
                {
                    progressDialog.setProgress(totalProgress);
                }
            }
        });

    }

    private void dismissSynthDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void checkVipAccess(Speaker speaker)
    {
        // Only VIP speakers are checked. Dialog id 1 is shown while the membership request runs
        // and is closed by the callbacks.
        if (VipUtil.isVipSpeaker(speaker))
        {
            view.showLoadingDialog(-1, false, 1);
            cancelVipCheck();
            vipRequest = model.newUserInfoRequest(new VipCheckCallback(speaker));
        }
    }

    private void cancelVipCheck()
    {
        if (vipRequest != null)
        {
            vipRequest.cancel();
        }
    }

    private void submitAudit(String works_text, String speaker_no, String bg_music_no, int scene_no, String voice_name)
    {
        AppBaseConfigResult appBaseConfig = CacheForEverHelper.getAppBaseConfig();
        // Records the text only when the app base config enables it with savetext 1. cancelAudit
        // nulls the field, so a new request is built for every call; its result is ignored.
        if (appBaseConfig != null && appBaseConfig.ext7_field.savetext == 1)
        {
            cancelAudit();
            if (auditRequest == null)
            {
                auditRequest = new SaveUserListenRequest(new ResultCallback()
                {
                    @Override
                    public void onResult(BaseHttpResult result, int reason)
                    {
                    }
                }, works_text, speaker_no, bg_music_no, scene_no, voice_name);
            }
            auditRequest.start(activity);
        }
    }

    private void cancelAudit()
    {
        if (auditRequest != null)
        {
            auditRequest.cancel();
        }
        auditRequest = null;
    }

    private void checkFreeWorks(Speaker speaker)
    {
        cancelFreeWorksCheck();
        // The result is handled by FreeWorksCallback, which shows either the trial dialog or the
        // network notice.
        freeWorksRequest = model.newUserListRequest(new FreeWorksCallback(speaker));
    }

    private void cancelFreeWorksCheck()
    {
        if (freeWorksRequest != null)
        {
            freeWorksRequest.cancel();
        }
    }

    private void showFreeTrialDialog(int count)
    {
        new VipTrialDialog(activity, null, openVipClickListener, count).show();
    }

    private void showNetworkRequired()
    {
        ConfirmDialog dialog = new ConfirmDialog(activity, "", "当前主播需要在网络通畅状态下使用", "", "", false);
        dialog.setupViews();
        dialog.show();
    }

    // 显示铃声超时对话框
    public void showRingDialog(long duration, Scene scene)
    {
        // Shows the measured duration against the scene's limit; the dialog's button does nothing
        // extra.
        new RingDurationDialog(activity, duration, scene.getMaxTime(), emptyClickListener).show();
    }

    private void loadSceneByNo(int sceneNo)
    {
        cancelSceneRequest();
        // Replaces any scene lookup in flight; onSceneResult applies the answer.
        sceneRequest = model.newCountRequest(sceneCallback, sceneNo);
    }

    private void cancelSceneRequest()
    {
        if (sceneRequest != null)
        {
            sceneRequest.cancel();
            sceneRequest = null;
        }
    }

    /**
     * Shows loading until onServerConfigResult either continues preparation or hides it on
     * failure.
     */
    private void loadServerConfig(String content)
    {
        cancelServerConfig();
        serverConfigRequest = model.newConfigRequest(serverConfigCallback, content);
        showLoading();
    }

    private void cancelServerConfig()
    {
        if (serverConfigRequest != null)
        {
            serverConfigRequest.cancel();
            serverConfigRequest = null;
        }
    }

    private void loadPrice()
    {
        cancelPrice();
        // Uses the current speaker number; onPriceResult ignores answers for a speaker that is no
        // longer current.
        priceRequest = model.newPagedRequest(priceCallback, speaker.speaker_no);
    }

    private void cancelPrice()
    {
        if (priceRequest != null)
        {
            priceRequest.cancel();
            priceRequest = null;
        }
    }

    private void loadSpeakerById(boolean initial)
    {
        // Records which flow asked before the request starts, so onSpeakerResult knows whether to
        // resume playback.
        isInitialSpeakerQuery = initial;
        if (speaker != null)
        {
            cancelSpeakerRequest();
            speakerRequest = model.newDetailRequest(speakerCallback, speaker.speaker_no);
        }
    }

    private void cancelSpeakerRequest()
    {
        if (speakerRequest != null)
        {
            speakerRequest.cancel();
            speakerRequest = null;
        }
    }

    private void loadSegments(String content)
    {
        cancelSegmentRequest();
        segmentRequest = model.newSearchRequest(segmentCallback, content);
    }

    private void cancelSegmentRequest()
    {
        if (segmentRequest != null)
        {
            segmentRequest.cancel();
            segmentRequest = null;
        }
    }

    /**
     * Guests get nothing sent; a save in flight is replaced, and SaveDraftCallback decides whether
     * to exit or continue to the audit.
     */
    private void saveDraft(boolean isExit, String draft_no, String draft_name, String works_text, int speaker_no, int bgmusic_no, int scene_no)
    {
        if (UserSession.getInstance().isLoggedIn())
        {
            cancelDraftSave();
            draftSaveListener = new SaveDraftCallback(isExit);
            draftSaveRequest = model.newUserRequest(draftSaveListener, draft_no, draft_name, works_text, speaker_no, bgmusic_no, scene_no);
        }
    }

    private void cancelDraftSave()
    {
        if (draftSaveRequest != null)
        {
            draftSaveRequest.cancel();
            draftSaveRequest = null;
        }
    }

    private void deleteDraft(String draft_no)
    {
        cancelDraftDelete();
        // Sends a list holding just this id; loading dialog id 0 stays until draftDeleteCallback
        // closes it.
        draftDeleteRequest = model.newTagListRequest(draftDeleteCallback, new ArrayList<String>(Arrays.asList(draft_no)));
        view.showLoadingDialog(-1, false, 0);
    }

    private void cancelDraftDelete()
    {
        if (draftDeleteRequest != null)
        {
            draftDeleteRequest.cancel();
            draftDeleteRequest = null;
        }
    }

    private String normalizeSpeakingText(String text)
    {
        // Applies a string replacement only for speakers flagged by isChengCheng that run in cloud
        // mode while the app is not offline; all other text passes through.
        if (speaker.isChengCheng() && (speaker == null || 1 != speaker.using_mode) && !isOffline && StringUtils.isNotEmpty(text))
        {
            return text.replace("", "");
        }
        return text;
    }

    private void onSceneResult(BaseHttpResult result, int reason)
    {
        cancelSceneRequest();
        if (reason == 1)
        {
            ToastUtil.show(activity, "");
        } else if (reason == 2)
        {
            ToastUtil.show(activity, "场景信息请求超时");
        } else
        {
            SceneQry2Result res = (SceneQry2Result) result;
            if (res.requestSuccess())
            {
                // A successful lookup replaces the scene and shows the ring hint when it is a ring
                // scene.
                scene = res.scene;
                showRingLimit();
            } else
            {
                ToastUtil.show(activity, res.getMessage());
            }
        }
    }

    private void onServerConfigResult(BaseHttpResult result, int reason)
    {
        cancelServerConfig();
        if (reason == 1)
        {
            hideLoading();
            ToastUtil.show(activity, activity.getResources().getString(R.string.network_exception_retry_later));
        } else if (reason == 2)
        {
            hideLoading();
            ToastUtil.show(activity, activity.getResources().getString(R.string.network_timeout));
        } else
        {
            // A successful answer is cached for later sessions, then preparation resumes where
            // prepareAndPlay stopped: the msc name lookup if still needed, otherwise segmentation.
            App_cfg_synth_serverResult synthServers = (App_cfg_synth_serverResult) result;
            if (synthServers.requestSuccess())
            {
                CacheForEverHelper.cacheAppSynthServer(synthServers);
                serverConfig = synthServers;
                if ((isOffline || isLocalEngine(pendingSynthInfo)) && StringUtils.isEmpty(pendingSynthInfo.speaker_mscname))
                {
                    // 主播信息为空,去服务器获取mscname
                    loadSpeakerById(false);
                    return;
                }
                requestSynthAndShow();
            } else
            {
                hideLoading();
                ToastUtil.show(activity, synthServers.getMessage());
            }
        }
    }

    private void onPriceResult(BaseHttpResult result, int reason)
    {
        cancelPrice();
        // Reason 0 is the only success code; failures leave the indicator as refreshPrice set it.
        if (reason == 0)
        {
            Speaker_price_listResult time_priceList = (Speaker_price_listResult) result;
            if (time_priceList.requestSuccess() && time_priceList.size() > 0)
            {
                SpeakerPrice pdt = time_priceList.speakerPrices.get(0);
                // The speaker may have changed while the request was in flight, so the list is
                // cached and shown only if its first entry belongs to the current speaker.
                if (pdt != null && pdt.speaker_id != null && pdt.speaker_id.equals(speaker.speaker_no))
                {
                    priceCache.put(speaker.speaker_no, time_priceList);
                    applyPrice(time_priceList);
                }
            }
        }
    }

    private void onSpeakerResult(SpeakerQryResult result, int reason)
    {
        cancelSpeakerRequest();
        // Startup lookups update the speaker only on success and stay silent on failure.
        if (isInitialSpeakerQuery)
        {
            if (reason == 0 && result.requestSuccess() && result.speaker != null)
            {
                speaker = result.speaker;
                isOffline = speaker.isOfflineSpeaker();
                refreshSpeaker();
            }
            return;
        }
        if (reason == 1)
        {
            hideLoading();
            ToastUtil.show(activity, activity.getResources().getString(R.string.network_exception_retry_later));
        } else if (reason == 2)
        {
            hideLoading();
            ToastUtil.show(activity, activity.getResources().getString(R.string.network_timeout));
        } else
        {

            // The preview flow needs speaker_code, the msc name for the local engine; with it,
            // preparation restarts, otherwise loading ends with the server message.
            if (result.requestSuccess() && result.speaker != null && StringUtils.isNotEmpty(result.speaker.speaker_code))
            {
                speaker = result.speaker;
                refreshSpeaker();
                prepareAndPlay();
            } else
            {
                hideLoading();
                ToastUtil.show(activity, result.getMessage());
            }
        }
    }

    /**
     * Copies every editable setting into the draft, creating one if needed. Local music gets an
     * empty bgmusic_no because its id is not a server number. The speaker's default_volume must
     * parse as an integer.
     */
    private void syncDraftFromUi()
    {
        if (draft == null)
        {
            draft = new UserDrafts();
        }
        draft.works_text = view.getText2();
        draft.rate = speakingRate;
        draft.default_pitch = pitch;
        draft.speaker_no = speaker == null ? "" : speaker.speaker_no;
        draft.speaker_name = speaker == null ? "" : speaker.speaker_name;
        draft.speaker_url = speaker == null ? "" : speaker.img_url;
        draft.bgmusic_no = bgMusic == null || bgMusic.mType == 1 ? "" : bgMusic.getMusicId();
        draft.bgmusic_url = bgMusic == null ? "" : bgMusic.audio_url;
        draft.bgmusic_name = bgMusic == null ? "" : bgMusic.music_name;
        draft.bgmusic_local_location = bgMusic == null ? "" : bgMusic.getFilePath();
        draft.default_volume = speaker == null ? 20 : Integer.parseInt(speaker.default_volume);
        if (scene != null)
        {
            draft.scene_no = scene.getSceneNo();
            draft.scene_name = scene.getSceneName();
            draft.scene_url = scene.getIcon();
        }
        draft.advanced_params = JSON.toJSONString(advancedParams);
    }

    /**
     * Runs on the executor thread. Changed text clears the stored advanced parameters, and a new
     * row's id is kept so later saves update that row instead of inserting again.
     */
    private void autoSaveDraft()
    {
        if (!UserSession.getInstance().isLoggedIn())
        {
            return;
        }
        syncDraftFromUi();
        if (!originalText.equals(draft.works_text))// 文字改变后 清除高级设置参数
        {
            draft.advanced_params = "";
        }
        if (draftHelper.existsById(draft.id))
        {// 更新
            draftHelper.updateDraft(draft);
        } else
        {// 保存
            long insertId = draftHelper.insertDraft(draft);
            if (insertId != -1)
            {
                draft.id = (int) insertId;
            }
        }
    }

    private void deleteDraftLocal()
    {
        if (!UserSession.getInstance().isLoggedIn())
        {
            return;
        }
        syncDraftFromUi();
        // Syncs first so the draft and its local id are current before the delete.
        draftHelper.deleteById(draft.id);
    }

    private void saveDraftToServer(boolean isFinish)
    {
        syncDraftFromUi();
        // Speaker and music numbers are sent as integers, with -1 when empty; both must be numeric
        // strings.
        saveDraft(isFinish, draft.drafts_id, draft.work_name, draft.works_text,
                draft.speaker_no != null && !draft.speaker_no.isEmpty() ? Integer.parseInt(draft.speaker_no) : -1,
                draft.bgmusic_no != null && !draft.bgmusic_no.isEmpty() ? Integer.parseInt(draft.bgmusic_no) : -1, draft.scene_no);
    }

    private void afterInit()
    {
    }

    public void start()
    {
    }

    /**
     * Handles a server draft save. isExit means it came from the exit dialog, so the screen closes
     * afterwards; otherwise the flow continues to the audit.
     */
    private class SaveDraftCallback implements ResultCallback
    {
        boolean mIsExit = false;

        public SaveDraftCallback(boolean needExit)
        {
            mIsExit = needExit;
        }

        @Override
        public void onResult(BaseHttpResult result, int reason)
        {
            cancelDraftSave();
            // Network errors are always reported, while timeouts are reported only when exiting.
            if (reason == 1 || (reason == 2 && mIsExit))
            {// 网络异常错误
                view.setIcon("网络中断,保存失败");
            } else
            {
                User_drafts_saveResult res = (User_drafts_saveResult) result;
                if (res.requestSuccess())
                {// 保存成功
                    if (mIsExit)
                    {
                        view.setIcon("");
                    }
                    // The server id is stored before the local save, so the local row keeps the
                    // link to the server draft.
                    draft.drafts_id = res.drafts_id;
                    executor.execute(saveDraftTask);
                } else if (mIsExit)
                {
                    String HttpCode = "网络中断,保存失败";
                    view.setIcon(HttpCode);
                }
            }
            // Both paths run whatever the save outcome: continuing to the audit, or caching a
            // guest-style local draft and finishing.
            if (!mIsExit)
            {
                startAudit();
            } else
            {
                SynthInfo synthInfo = new SynthInfo();
                synthInfo.speaking_text = view.getText2();
                DraftCache draftCache = new DraftCache(speaker, bgMusic, synthInfo, speakingRate);
                CacheForEverHelper.cacheCreateDraft(draftCache);
                activity.setResult(-1, launchIntent);
                activity.finish();
            }
        }
    }

    private class FreeWorksCallback extends SpeakerResultCallback
    {

        FreeWorksCallback(Speaker speaker)
        {
            super(speaker);
        }

        @Override
        public void onResult(BaseHttpResult result, int reason)
        {
            // Closes the VIP loading dialog first. A trial count is offered only on success for a
            // VIP speaker; any other outcome shows the network-required notice.
            view.onDelete();
            FreeWorksQueryResult fwr = (FreeWorksQueryResult) result;
            if (reason == 0 && fwr.requestSuccess() && VipUtil.isVipSpeaker(getSpeaker()))
            {
                showFreeTrialDialog(fwr.count);
            } else
            {
                showNetworkRequired();
            }
        }

    }

    private class VipCheckCallback extends SpeakerResultCallback
    {

        VipCheckCallback(Speaker speaker)
        {
            super(speaker);
        }

        @Override
        public void onResult(BaseHttpResult result, int reason)
        {
            // Non-members with a VIP speaker go on to the free-works query; members, or speakers
            // no longer VIP, just close the dialog; request failures show the network notice.
            UserVipInfoRequestResult vipInfo = (UserVipInfoRequestResult) result;
            if (reason == 0)
            {
                if (!VipUtil.isVipUserInfo(vipInfo) && VipUtil.isVipSpeaker(getSpeaker()))
                {// 检查免费试用情况
                    checkFreeWorks(getSpeaker());
                } else
                {
                    view.onDelete();
                }
            } else
            {
                view.onDelete();
                showNetworkRequired();
            }
        }
    }

    private static final class PlayStateReceiver extends BroadcastReceiver
    {

        /**
         * A SoftReference keeps the receiver from holding the presenter strongly; a cleared
         * reference makes broadcasts no-ops.
         */
        private SoftReference<CreateWorkPresenter> presenterRef;

        public PlayStateReceiver(CreateWorkPresenter presenter)
        {
            presenterRef = new SoftReference<CreateWorkPresenter>(presenter);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            CreateWorkPresenter presenter = presenterRef.get();
            if (presenter == null)
            {
                return;
            }

            String action = intent.getAction();
            PlayerService playerService = PlayerServiceHelper.getPlayerService();
            if (action == null || playerService == null)
            {
                return;
            }
            PlayableItem tmpItem = playerService.getCurrentItem();
            // Completion of this presenter's item is handled before the identity checks, ending
            // the play and showing any length tip.
            if (tmpItem == presenter.currentItem && "com.iflytek.somusicbeta.playbackcomplete".equals(action))
            {
                presenter.onPlayStopped();
                presenter.onForceComplete();
                return;
            }
            // Any event while another item, or no item, is current just resets the stopped state.
            if (presenter.currentItem == null || tmpItem == null || tmpItem != presenter.currentItem)
            {
                presenter.onPlayStopped();
                return;
            }
            if ("com.iflytek.somusicbeta.playstatechanged".equals(action))
            {
                String stateName = intent.getStringExtra("playstate");
                // The state name must match a PlayState constant exactly; Enum.valueOf throws for
                // any other non-null name.
                MusicPlayer.PlayState state = stateName == null ? null : Enum.valueOf(MusicPlayer.PlayState.class, stateName);
                if (state == null)
                {
                    presenter.onPlayStopped();
                    return;
                }
                switch (state)
                {
                    case PAUSED:
                        presenter.showWatermark();
                        break;
                    case OPENING:
                        presenter.onPlayOpening();
                        break;
                    case PLAYING:
                        presenter.hideWatermark();
                        break;
                    default:
                        break;
                }
            } else if ("com.iflytek.somusicbeta.buffering".equals(action))
            {
                // Buffering counts toward the slow-network hints and shows loading again.
                presenter.showSlowNetworkHint();
                presenter.showLoading();
            } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action))
            {
                presenter.onPlayStopped();
                presenter.onForceComplete();
            } else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action))
            {
                presenter.onForceMusicComplete();
            } else if ("com.iflytek.somusicbeta.playbackerror".equals(action))
            {
                presenter.onPlayError();
            } else if ("com.iflytek.somusicbeta.volchenged".equals(action))
            {
                intent.getIntExtra("volumevalue", 0);
            } else if (!"com.iflytek.somusicbeta.playbackprepare".equals(action)
                    && !"com.iflytek.woting.phone".equals(action))
            {
                if ("com.iflytek.somusicbeta.streamdata_end".equals(action))
                {
                    // At the end of stream data, the temp file replaces the output file, and both
                    // paths are cleared so the move happens once.
                    if (presenter.streamOutputPath != null && presenter.streamTempPath != null)
                    {
                        File output = new File(presenter.streamOutputPath);
                        if (output.exists())
                        {
                            output.delete();
                        }
                        File temp = new File(presenter.streamTempPath);
                        if (temp.exists())
                        {
                            temp.renameTo(output);
                        }
                        presenter.streamOutputPath = null;
                        presenter.streamTempPath = null;
                    }
                } else if ("com.iflytek.somusicbeta.streamdata_playingindex".equals(action))
                {
                    long playingIndex = intent.getIntExtra("playing_index", 0);
                    // 13 is the code handleMessage routes to highlightLyric, posted after 500 ms
                    // with the playing index as its argument.
                    presenter.view.setMaxLength(13);
                    presenter.view.setSegment(13, (int) playingIndex, 500L);
                }
            }
        }
    }

}
