/*
 * Drives the page where a voice track is previewed against optional background music, repeated
 * over it, mixed and then saved. Voice and background PCM files are measured and turned into
 * waveforms in tasks handed to CacheForEverHelper, and their completion codes come back through
 * handleMessage. Those durations decide how many voice repeats fit, and every mix input is hashed
 * into a cache file name so an unchanged preview or export is not mixed again. Saving runs draft
 * save, synthesis request, mixing, MP3 encoding, upload and pay-order creation in that order, each
 * step started from the previous step's callback. Player broadcasts reach the presenter through a
 * receiver that holds a soft reference, and release() must be called on exit to stop mixing,
 * playback and pending requests.
 */
package com.iflytek.uvoice.res.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.iflytek.audioprocessor.AudioMixAdvanceTask;
import com.iflytek.audioprocessor.AudioTask;
import com.iflytek.audioprocessor.Mp3EncodeTask;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.CryptUtil;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.PcmUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.TimeUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.common.wav.WavConverter;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.SpeakTextHelper;
import com.iflytek.controlview.bean.CheapSoundFile;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.musicplayer.FilePcmSource;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.AdvancedSetupActivity;
import com.iflytek.uvoice.create.BgMusicSelectActivity;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.UploadAudioDialog;
import com.iflytek.uvoice.create.WorkNameDialog;
import com.iflytek.uvoice.create.diyh5.DiyH5AudioParams;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.helper.AudioConverter;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.DraftDao;
import com.iflytek.uvoice.helper.OssUploadHelper;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.SerialCopier;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.request.user.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.model.SynthRequestFactory;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.utils.LinkUtil;
import com.iflytek.widget.TimeTooLongDialog;
import com.uvoice.peiyinsoftware.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 剪辑、混音、预览
 */
public class AdvancedSetupPresenter implements SoundCutContract.SoundCutToken {
	/**
	 * Codes switched on in handleMessage; the load tasks and prepareBgMusicFile pass them to
	 * view.setTitleRes. onLoadError and onLoadComplete test the literal 10, which equals
	 * MSG_LOAD_BG_ERROR.
	 */
	protected static final int MSG_LOAD_TTS_COMPLETE = 13;
	protected static final int MSG_LOAD_TTS_ERROR = 12;
	protected static final int MSG_LOAD_BG_COMPLETE = 11;
	protected static final int MSG_LOAD_BG_ERROR = 10;
	protected static final int MSG_MIX_COMBINATION = 14;
	protected static final int MSG_DELAY_PLAY = 16;
	/**
	 * Fade-in and fade-out length passed to the mixer for the background track.
	 */
	private static final long FADE_TIME = 2000;
	/**
	 * Gap between consecutive voice repeats. It is used in the mixer settings, in the segment
	 * count, and as the pause between repeats in the synthesis text.
	 */
	private static final long MIX_DEVIDE_DUR = 3000;
	/**
	 * Margin subtracted from the remaining background length before deciding how many voice
	 * repeats fit.
	 */
	private static final long AUDIA_DEVIDE_DUR = 4000;

	/**
	 * Request codes routed in onActivityResult.
	 */
	private static final int REQUEST_BG_MUSIC = 50;
	private static final int REQUEST_SYNTH_ID = 13;
	private static final int REQUEST_GO_SAVE = 51;

	private static final String TAG = "AdvancedSetupPresenter";

	private boolean isBgLoading; // 背景音波形正在加载
	private long mPlayPosition; // 背景音起始位置
	/**
	 * Baseline cut positions that computeModified compares against to decide whether the setup was
	 * changed.
	 */
	private int mInitCutStart;
	private int mInitCutEnd;
	/**
	 * Offset that the receiver seeks the background item to once it plays, wrapped by the
	 * background length: 70000 over a 60000 background gives 10000.
	 */
	private int mSeekPosition;
	private String mWorkName;
	/**
	 * 之前剪辑、混音、预览的设置，包括音量等参数
	 */
	private AdvancedParams mLastParams;
	private AdvancedParams mCurParams;
	/**
	 * true-沿用已保存的参数；false-按背景音重新初始化参数
	 */
	private boolean mResetLastParams;
	/**
	 * 确认时是否已登录
	 */
	private boolean mPreLogin;
	/**
	 * Asks for a replay once the background waveform finishes loading; MSG_LOAD_BG_COMPLETE
	 * consumes it once.
	 */
	private boolean mPendingPlay;
	/**
	 * Set by onLoadError. The load tasks check it after their slow step and post nothing once it
	 * is set.
	 */
	private boolean mLoadFailed;
	private NormalMusicItem bgPlayable;
	/**
	 * Source last started by playFile. State checks and the receiver compare the player's current
	 * item against it, so they ignore playback started elsewhere.
	 */
	private PlayableItem ttsPlayable;
	private PlayStateReceiver playStateReceiver;
	private boolean mPlayingSeek; // 播放器seek状态
	/**
	 * 标识本次保存的参数和上次是否相同，如果相同，直接跳转至支付订单
	 */
	private String mLastParamsKey;
	/**
	 * Running mix task, cancelled in release(). mMergeMode tells the result tasks whether the mix
	 * was for preview (1) or for export (2).
	 */
	private AudioMixAdvanceTask mMixer;
	private int mMergeMode;
	private ProgressHandler progressHandler;
	private int totalDuration;
	private String totalDurationText;
	private int seekBarProgress;
	private int delayProgress; // 延迟播放进度
	/**
	 * True while the user drags the play seek bar; progressTicker then passes false as the second
	 * argument of updateSeekBar.
	 */
	private boolean seekTracking;
	private UserDraftsSaveRequest mDraftRequest;
	private PayOrderGenRequest payOrderRequest;
	private Pay_order_genResult mPayOrderResult;
	private WorksSynthAddRequest mSynthRequest;
	private Works_synth_addResult mSynthResult;
	private Speaker_price_listResult mPriceResult;
	private UploadAudioDialog progressDialog;
	private OssUploadHelper offlineTask;
	private ConfirmDialog mConfirmDialog;
	private Mp3EncodeTask mMixTask; // 编码任务
	private DraftDao draftDao;
	/**
	 * Set when the page opens without background music and saves at once. The end and error paths
	 * of the save chain check it to finish the activity.
	 */
	private boolean mFinishWhenDone;
	private int waveWidth;
	private Tag mTag;
	private Tag mCategory;
	private Speaker mAnchor;
	private BgMusic mCurBgMusic;
	private SynthInfo mSynthInfo;
	private Scene mScene;
	private UserDrafts mDrafts;
	private String mTTSMp3Path;
	private String mTTSPcmPath; // 干声pcm文件路径
	private long mTTSPcmDuration; // 干声pcm文件时长
	private CheapSoundFile mTTSSoundFile;
	private boolean mLoadingTTS;
	private String bgMp3Path;
	private String mBgMPcmPath; // 背景缓存pcm文件路径
	private long mBgMPcmDuration;
	private CheapSoundFile mBgSoundFile; // 背景音文件的波形
	/**
	 * Runs saveRunnable, so the draft database write is done away from the network callback that
	 * triggers it.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	private Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			saveDraftToDb();
		}
	};
	// padding左右值
	private int PAD_LEFT = 0;
	private int PAD_RIGHT = 0;
	/**
	 * Number of voice repeats placed over the background, taken from getSegmentCount. It feeds
	 * makeSpeakingText and the mix cache key.
	 */
	private int mRepeatCount = 1;
	/**
	 * How many times the background must play end to end to hold the voice, taken from
	 * getLoopCount. It multiplies the background length when the trailing pause is computed.
	 */
	private int mLoopTimes = 1;
	/**
	 * Mix gains in the range 0..1, set from seek bar progress divided by 100.
	 */
	private float mTtsMusicVolume = 1.0F;
	private float mBgMusicVolume = 0.5F;
	/**
	 * Counts setting changes made through markModified; the count is logged when the page leaves
	 * for the create page.
	 */
	private int clickCount = 0;
	/**
	 * Runs on the UI thread on each ProgressHandler tick. In READY state the bar is reset.
	 * Otherwise the percent is position*100/duration, so 15000 of 60000 gives 25; a zero duration
	 * gives 0 and a false second argument.
	 */
	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			int currentPosition = getPlayerService().getPosition();
			if (getPlayerService().getState() == MusicPlayer.PlayState.READY) {
				view.updateSeekBar(0, true, 0);
			} else {
				totalDuration = getPlayerService().getDuration();
				view.updateSeekBar(currentPosition,
						!(totalDuration == 0 || seekTracking),
						totalDuration == 0 ? 0 : currentPosition * 100
								/ totalDuration);
			}
		}
	};
	/**
	 * Hands mixer success and error to the UI thread as SynthResultTask or ErrorTask; progress
	 * reports are ignored.
	 */
	private AudioTask.ProcessListener mListener = new AudioTask.ProcessListener() {
		@Override
		public void onSuccess(String srcFilePath, int code) {
			activity.runOnUiThread(new SynthResultTask(code, srcFilePath,
					AdvancedSetupPresenter.this));
		}

		@Override
		public void onError(int id, int errorCode) {
			activity.runOnUiThread(new ErrorTask(errorCode, AdvancedSetupPresenter.this));
		}

		@Override
		public void onProgress(int id, int total, int index) {
		}
	};
	/**
	 * Ends the draft-save step. On success it stores the server draft id and queues the local
	 * database write. Synthesis is requested whatever the outcome, so a failed draft save does not
	 * block saving the work.
	 */
	private ResultCallback mDraftCallback = new ResultCallback() {

		@Override
		public void onResult(BaseHttpResult result, int statusCode) {
			cancelDraftRequest();
			if (statusCode == 0) {
				User_drafts_saveResult loginResult = (User_drafts_saveResult) result;
				if (loginResult.requestSuccess()) {
					mDrafts.drafts_id = loginResult.drafts_id;
					executor.execute(saveRunnable);
				}
			}
			synthesizeSingle();
		}
	};
	/**
	 * Status 1 and 2 show network-error and timeout toasts. A successful order is cached together
	 * with the synth result and the mix key, so a later save with the same parameters can reopen
	 * the order directly (see isSameParams).
	 */
	private ResultCallback mPayCallback = new ResultCallback() {

		@Override
		public void onResult(BaseHttpResult result, int statusCode) {
			cancelPayRequest();
			if (statusCode == 1) {
				hideLoading();
				ToastUtil.show(activity, activity.getResources().getString(
						R.string.network_exception_retry_later));
			} else if (statusCode == 2) {
				hideLoading();
				ToastUtil.show(activity, activity.getResources().getString(
						R.string.network_timeout));
			} else {
				Pay_order_genResult payResult = (Pay_order_genResult) result;
				if (payResult.requestSuccess()) {
					mPayOrderResult = payResult;
					CacheForEverHelper.putCache("cache_order_result", mPayOrderResult, false);
					CacheForEverHelper.putCache("cache_synth_result", mSynthResult, false);
					CacheForEverHelper.putCache("cache_last_params", mLastParamsKey, false);
					goToPayOrder();
					Map<String, String> map = new HashMap<>();
					// The logged origin is 1 without background music and 2 with it.
					if (mCurBgMusic == null) {
						map.put("from", "1");
					} else {
						map.put("from", "2");
					}
					IDataTracker.logEvent("", map);
					return;
				}
				hideLoading();
				ToastUtil.show(activity, payResult.getMessage());
			}
			// Reached only on failure, because success returns above.
			if (mFinishWhenDone) {
				activity.finish();
			}
		}
	};
	/**
	 * Requires a non-empty temp_works_id, which prepareOutput uses as the output cache file name.
	 * Any other outcome stops the chain with a toast.
	 */
	private ResultCallback mSynthCallback = new ResultCallback() {

		@Override
		public void onResult(BaseHttpResult result, int statusCode) {
			cancelSynthRequest();
			if (statusCode == 1) {
				hideLoading();
				ToastUtil.show(activity, activity.getResources().getString(
						R.string.network_exception_retry_later));
			} else if (statusCode == 2) {
				hideLoading();
				ToastUtil.show(activity, activity.getResources().getString(
						R.string.network_timeout));
			} else {
				Works_synth_addResult loginResult = (Works_synth_addResult) result;
				if (loginResult.requestSuccess()
						&& StringUtils.isNotEmpty(loginResult.temp_works_id)) {
					mSynthResult = loginResult;
					prepareOutput();
					return;
				}
				hideLoading();
				ToastUtil.show(activity, loginResult.getMessage());
			}
			if (mFinishWhenDone) {
				activity.finish();
			}
		}
	};
	/**
	 * Split of the upload dialog's 0..100 bar. Encoding fills 0..progressStart, the work upload
	 * fills progressStart..progressMid, and the background upload fills progressMid..progressEnd.
	 * startExport resets the three values for each case.
	 */
	private int progressStart = 30;
	private int progressMid = 70;
	private int progressEnd = 100;
	private SoundCutContract.SoundCutView view;
	private AnimationActivity activity;
	private String mTempTTS;
	private SynthRequestFactory model;

	/**
	 * The activity is taken from the view, so the view's context must be an AnimationActivity. The
	 * temporary WAV used for the voice waveform sits in the audio cache dir and is deleted in
	 * release().
	 */
	public AdvancedSetupPresenter(SoundCutContract.SoundCutView view) {
		this.view = view;
		activity = (AnimationActivity) view.getContext();
		mTempTTS = StorageDirs.getInstance().getAudioCacheDir(activity) + "ttswavetemp.wav";
		view.setPresenter(this);
		model = new SynthRequestFactory(activity);
	}

	/** 剪辑、混音、预览页面intent**/
	public static Intent createIntent(Context context, Tag tag,
			BgMusic bgmusic, Tag category, SynthInfo synthinfo, Speaker anchor,
			Speaker_price_listResult priceResult,
			AdvancedParams advancedParams, Scene scene, UserDrafts draft) {
		// These extra keys must match the ones read in onCreate; the scene is added only when
		// present.
		Intent intent = new Intent(context, AdvancedSetupActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("bgmusic", bgmusic);
		intent.putExtra("priceresult", priceResult);
		intent.putExtra("category", category);
		intent.putExtra("synthinfo", synthinfo);
		intent.putExtra("anchor", anchor);
		intent.putExtra("advanced_setup_params", advancedParams);
		intent.putExtra("draft", draft);
		if (null != scene) {
			intent.putExtra(Scene.KEY, scene);
		}
		return intent;
	}

	/**
	 * The synthinfo and anchor extras are dereferenced right away, so callers must supply both.
	 */
	public void onCreate(Bundle savedInstanceState) {
		draftDao = new DraftDao(activity);
		// Waveform padding, converted from dp to pixels.
		PAD_LEFT = DensityUtils.dip2px(6.0F, activity);
		PAD_RIGHT = DensityUtils.dip2px(16.0F, activity);
		Intent intent = activity.getIntent();
		mTag = (Tag) intent.getSerializableExtra("tag");
		mCurBgMusic = (BgMusic) intent.getSerializableExtra("bgmusic");
		mCategory = (Tag) intent.getSerializableExtra("category");
		mSynthInfo = (SynthInfo) intent.getSerializableExtra("synthinfo");
		mAnchor = (Speaker) intent.getSerializableExtra("anchor");
		mSynthInfo.speaker_vip = mAnchor.is_vip;

		mPriceResult = (Speaker_price_listResult) intent
				.getSerializableExtra("priceresult");

		mLastParams = (AdvancedParams) intent
				.getSerializableExtra("advanced_setup_params");
		mScene = (Scene) intent.getSerializableExtra(Scene.KEY);
		mDrafts = (UserDrafts) intent.getSerializableExtra("draft");

		// Chooses the setup parameters. Explicit params are deep-copied and reused; otherwise the
		// draft's stored JSON is parsed; otherwise fresh defaults are used. mResetLastParams
		// records whether loaded values override the music's defaults in loadBgMusic.
		if (mLastParams != null) {
			mCurParams = (AdvancedParams) SerialCopier.deepCopy(mLastParams);
			mResetLastParams = true;
		} else {
			if (mDrafts != null && mDrafts.advanced_params != null
					&& !mDrafts.advanced_params.isEmpty()) {
				mCurParams = JSON.parseObject(mDrafts.advanced_params,
						AdvancedParams.class);
				// A parse that returns null counts as having no saved params.
				if (mCurParams == null) {
					mCurParams = new AdvancedParams();
					mResetLastParams = false;
				} else {
					mResetLastParams = true;
				}
			} else {
				mCurParams = new AdvancedParams();
				mResetLastParams = false;
			}
		}

		LogUtil.d("setup_debug", "mResetLastParams = " + mResetLastParams);
		if (mSynthInfo != null) {
			if (mSynthInfo.mSynthType == 8) {
				view.showTitle(activity
						.getString(R.string.diy_h5_replace_bgm));
			}
			mTTSMp3Path = mSynthInfo.mTTSMp3Path;
			mTTSPcmPath = mSynthInfo.mTTSPcmPath;
			// Durations come from the PCM file size. A missing file leaves the duration at 0,
			// which makes getSegmentCount and getLoopCount return 1.
			if (FileUtil.exists(mTTSPcmPath)) {
				mTTSPcmDuration = PcmUtil.getDuration(new File(mTTSPcmPath).length());
				Log.d(TAG, "excuteOnCreate mTTSPcmDuration: " + mTTSPcmDuration);
			}
			bgMp3Path = mSynthInfo.mBgMMp3Path;
			mBgMPcmPath = mSynthInfo.mBgMPcmPath;
			if (FileUtil.exists(mBgMPcmPath)) {
				mBgMPcmDuration = PcmUtil.getDuration(new File(mBgMPcmPath).length());
			}
			loadTtsSound();
			loadBgMusic();
		}

		// 接收播放状态广播
		registerPlayReceiver();

		view.updateControls(model.isAdvanceHelpEnabled(), 100,
				mCurParams.isTextLoop, mCurParams.isBgmusicAlpha,
				mCurParams.isModified);

		// With no background music there is nothing to adjust. The layout is hidden and saving
		// starts at once, and the page finishes when the chain ends.
		if (mCurBgMusic == null) {
			activity.findViewById(R.id.root_layout).setVisibility(View.INVISIBLE);
			mFinishWhenDone = true;
			onConfirm();
		} else {
			IDataTracker.logEvent("", null);
		}
	}

	/**
	 * The finish check at the end runs for every result, including cancelled ones, so the headless
	 * save mode closes after any returned screen.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_BG_MUSIC && data != null) {
				BgMusic bgMusic = (BgMusic) data.getSerializableExtra("bgmusic");
				mCategory = (Tag) data.getSerializableExtra("category");
				// A different music id invalidates the uploaded background URL, so startExport
				// uploads the new file. Picking the same music keeps the URL.
				if (bgMusic != null && (mCurBgMusic == null
						|| !bgMusic.music_id.equals(mCurBgMusic.music_id))) {
					// 更换了背景音
					mSynthInfo.bgMusicOutputUrl = null;
				}
				mCurBgMusic = bgMusic;
				applyBgMusicToSynth();

				// Treats the pick as new music, so loadBgMusic resets the background volume to the
				// music's default and turns looping off.
				mResetLastParams = false;
				loadBgMusic();
				// Mirrors the pick into the draft, writing empty strings when the music was
				// removed.
				if (mCurBgMusic != null) {
					mDrafts.bgmusic_name = mCurBgMusic.music_name;
					mDrafts.bgmusic_no = mCurBgMusic.music_id;
					mDrafts.bgmusic_url = mCurBgMusic.audio_url;
					mDrafts.bgmusic_local_location = mCurBgMusic.getFilePath();
				} else {
					mDrafts.bgmusic_name = "";
					mDrafts.bgmusic_no = "";
					mDrafts.bgmusic_url = "";
					mDrafts.bgmusic_local_location = "";
				}
				stopPlayer();
			} else if (requestCode == REQUEST_SYNTH_ID && data != null) {
				mSynthInfo.outputUrl = data.getStringExtra("url");
				mSynthInfo.bgMusicOutputUrl = data.getStringExtra("bgmusic_outputurl");
				if (mFinishWhenDone) {
					activity.setResult(Activity.RESULT_OK);
				}
			} else if (requestCode == REQUEST_GO_SAVE) {
				// A successful return from login resumes the save.
				onSaveClick();
			}
		}
		if (mFinishWhenDone) {
			activity.finish();
		}
	}

	/**
	 * 退出当前页面时停止播放、混音及请求
	 */
	public void release() {
		// The temp WAV is removed and playback is stopped. The receiver is unregistered so no more
		// state changes arrive, the mixer is cancelled, and all three network requests are
		// cancelled.
		FileUtil.delete(mTempTTS);
		pausePlayer();
		unregisterPlayReceiver();
		stopMixing();
		stopPlayer();
		cancelSynthRequest();
		cancelPayRequest();
		cancelDraftRequest();
	}

	public void onLoadError(int id) {
		if (id == 10) {
			mLoadFailed = true;
			showError("加载文件失败");
		}
	}

	public void onLoadComplete(int id) {
		if (id == 10) {
			isBgLoading = false;
		}
	}

	public void onBack() {
		stopPlayer();
		goToCreateWork();
	}

	private void startProgressUpdates() {
		// Replaces any running ticker so that only one handler posts updates. The first tick comes
		// 1000 ms after start, and ticks then repeat every 100 ms while the position is above 0.
		if (progressHandler != null) {
			progressHandler.stopTicking();
		}
		progressHandler = new ProgressHandler(this);
		totalDuration = getPlayerService().getDuration();
		totalDurationText = TimeUtil.formatTime(totalDuration);
		progressHandler.startTicking(totalDuration);
		view.setLoadingState(!CreateWorkPresenter.watermarkSuppressed && mAnchor.watermark,
				totalDuration);
	}

	private void onPlaybackCompleted() {
		// A positive delayProgress means a volume change scheduled a replay, so the finished
		// playback is not reported to the view.
		if (delayProgress > 0) {
			return;
		}
		view.setButtonsEnabled(seekTracking, !CreateWorkPresenter.watermarkSuppressed && mAnchor.watermark);
	}

	private void onPlaybackError() {
		if (progressHandler != null) {
			progressHandler.stopTicking();
			progressHandler = null;
		}
		view.refresh();
	}

	private void onPlaybackPaused() {
		if (progressHandler != null) {
			progressHandler.stopTicking();
			progressHandler = null;
		}
		view.setLoading(!CreateWorkPresenter.watermarkSuppressed && mAnchor.watermark);
	}

	public boolean isPlaying() {
		// True only when the background item is the player's current item and it is opening,
		// preparing or playing; paused counts as not playing.
		PlayerService playerService = PlayerServiceHelper.getPlayerService();
		if (playerService != null && bgPlayable != null
				&& bgPlayable.isSameAs(playerService.getCurrentItem())) {
			MusicPlayer.PlayState state = playerService.getState();
			return state == MusicPlayer.PlayState.OPENING
					|| state == MusicPlayer.PlayState.PLAYING
					|| state == MusicPlayer.PlayState.PREPARE;
		}
		return false;
	}

	/**
	 * Moving the start offset stops playback and requests a delayed replay through MSG_DELAY_PLAY,
	 * so the new offset is heard.
	 */
	public synchronized void setPlayPosition(long position) {
		stopPlayer();
		mPlayPosition = position;
		view.showDuration(MSG_DELAY_PLAY, 100L);
	}

	/**
	 * If the voice fits after the offset and margin, one pass of background is enough. Otherwise
	 * the count is ceil((voice + 4000) / background), without the offset: a 70000 voice over a
	 * 60000 background leaves 56000, which is too short, so ceil(74000/60000) = 2.
	 */
	private int getLoopCount() {
		if (mBgMPcmDuration > 0L && mTTSPcmDuration > 0L) {
			if (mBgMPcmDuration - mPlayPosition - AUDIA_DEVIDE_DUR > mTTSPcmDuration) {
				return 1;
			}
			return (int) Math.ceil((mTTSPcmDuration + AUDIA_DEVIDE_DUR)
					/ (double) mBgMPcmDuration);
		}
		return 1;
	}

	/**
	 * Counts the voice repeats that fit in the background after the offset and the 4000 margin,
	 * with a 3000 gap before each repeat after the first. This only applies while the view's loop
	 * flag is on. Example: 56000 left and a 10000 voice give 56000 % 13000 = 4000, too short for
	 * another clip, so floor gives 4 (4*10000+3*3000 = 49000).
	 */
	private int getSegmentCount() {
		if (mTTSPcmDuration > 0L && view.isLoading()) {
			long restDuration = mBgMPcmDuration - mPlayPosition - AUDIA_DEVIDE_DUR;
			// A voice longer than the room left still plays once.
			if (mTTSPcmDuration > restDuration) {
				return 1;
			}
			// A remainder at least one voice long holds one more clip, because the last clip needs
			// no gap after it. With 20000 left and an 8000 voice the remainder is 9000, so ceil
			// gives 2 (8000+3000+8000 = 19000).
			if (restDuration % (mTTSPcmDuration + MIX_DEVIDE_DUR) >= mTTSPcmDuration) {
				return (int) Math.ceil(restDuration / (double) (mTTSPcmDuration + MIX_DEVIDE_DUR));
			}
			return (int) Math.floor(restDuration / (double) (mTTSPcmDuration + MIX_DEVIDE_DUR));
		}
		return 1;
	}

	/**
	 * Same single-pass test as getLoopCount. With no background the duration is 0, so any
	 * non-negative voice length gives false.
	 */
	public boolean canFitMore() {
		return mBgMPcmDuration - mPlayPosition - AUDIA_DEVIDE_DUR > mTTSPcmDuration;
	}

	/**
	 * Acts only on the background item. It stops and clears the item rather than pausing it, then
	 * passes -1 to setSeekOffset.
	 */
	private void pausePlayer() {
		PlayerService playerService = PlayerServiceHelper.getPlayerService();
		if (playerService != null && bgPlayable != null
				&& bgPlayable.isSameAs(playerService.getCurrentItem())) {
			MusicPlayer.PlayState state = playerService.getState();
			if (state == MusicPlayer.PlayState.OPENING
					|| state == MusicPlayer.PlayState.PLAYING
					|| state == MusicPlayer.PlayState.PREPARE
					|| state == MusicPlayer.PlayState.PAUSED) {
				playerService.stopAndClear();
				view.setSeekOffset(-1);
			}
		}
	}

	/**
	 * Compares the key with the one cached by the last successful order, and refreshes
	 * mLastParamsKey as a side effect. A missing cache entry never matches.
	 */
	private boolean isSameParams(String mixKey) {
		mLastParamsKey = (String) CacheForEverHelper.get("cache_last_params");
		return mixKey.equals(mLastParamsKey);
	}

	/**
	 * The output file is named after the server temp work id, and the mix file after the parameter
	 * hash. If the parameters match the last ordered ones and either file is still on disk, the
	 * existing order is reopened; otherwise the outputs are rebuilt. The key is stored afterwards,
	 * so the pay callback caches it.
	 */
	private void prepareOutput() {
		mSynthInfo.cacheOutPutPath = StorageDirs.getInstance().getWorksCacheDir(activity)
				+ mSynthResult.temp_works_id + "";
		String key = makeHashCode();
		mSynthInfo.cacheMixPath = StorageDirs.getInstance().getWorksCacheDir(activity)
				+ key;
		if (isSameParams(key)) {
			if (!FileUtil.exists(mSynthInfo.cacheOutPutPath)
					&& !FileUtil.exists(mSynthInfo.cacheMixPath)) {
				resetOutputs();
			} else {
				goToPayOrder();
			}
		} else {
			resetOutputs();
		}
		mLastParamsKey = key;
	}

	/**
	 * Deletes stale files, then picks the next step. With background music it runs an export mix
	 * (mode 2), which continues in SynthResultTask. Without music it reopens an existing order, or
	 * else lets startExport encode and upload the bare voice PCM.
	 */
	private void resetOutputs() {
		FileUtil.delete(mSynthInfo.cacheOutPutPath);
		FileUtil.delete(mSynthInfo.cacheMixPath);
		if (hasBgMusic()) {
			startMixing(2);
			view.onSaveComplete();
		} else if (mPayOrderResult != null) {
			goToPayOrder();
			Map<String, String> attr = new HashMap<>();
			attr.put("from", "1");
			IDataTracker.logEvent("", attr);
		} else {
			startExport();
		}
	}

	private boolean hasBgMusic() {
		return mCurBgMusic != null;
	}

	/**
	 * Copies the current music's timing, volume and file paths into mSynthInfo. The PCM path uses
	 * the same hash of the MP3 path as prepareBgMusicFile, so both refer to one cache file.
	 * Without music every background field is cleared and the background volume is set to 0.
	 */
	private void applyBgMusicToSynth() {
		if (mSynthInfo == null) {
			return;
		}
		if (mCurBgMusic != null) {
			mSynthInfo.bgmusic_no = mCurBgMusic.getMusicId();
			mSynthInfo.bgmusic_name = mCurBgMusic.music_name;
			mSynthInfo.mFgMVolume = mTtsMusicVolume;
			mSynthInfo.mBgMHeaderTime = mCurBgMusic.getBgMHeaderTime();
			mSynthInfo.mBgMEndTime = mCurBgMusic.getBgMEndTime();
			mSynthInfo.mBgMVolume = mCurBgMusic.getBgMVolume();
			mSynthInfo.mBgMusicUrl = mCurBgMusic.audio_url;
			mSynthInfo.mBgMMp3Path = mCurBgMusic.getFilePath();
			mSynthInfo.mBgMPcmPath = StorageDirs.getInstance().getBgMusicDir()
					+ HashUtil.hash(mCurBgMusic.getFilePath());
		} else {
			// 无背景音
			mSynthInfo.bgmusic_no = null;
			mSynthInfo.bgmusic_name = null;
			mSynthInfo.mFgMVolume = mTtsMusicVolume;
			mSynthInfo.mBgMHeaderTime = 0L;
			mSynthInfo.mBgMEndTime = 0L;
			mSynthInfo.mBgMVolume = 0.0F;
			mSynthInfo.mBgMusicUrl = null;
			mSynthInfo.mBgMMp3Path = null;
			mSynthInfo.mBgMPcmPath = null;
		}
	}

	/**
	 * With music, it either resets the background volume to the music's default and turns looping
	 * off (new pick) or restores the saved volumes; both results are written back into mCurParams.
	 * Without music the paths and duration are cleared, so later counts fall back to 1. bgPlayable
	 * is dropped in both cases.
	 */
	private void loadBgMusic() {
		if (mCurBgMusic != null) {
			if (!mResetLastParams) {
				// 新背景音,重置音量
				mBgMusicVolume = mCurBgMusic.getBgMVolume();
				setTextLoop(false);
			} else {
				mBgMusicVolume = mCurParams.bgmusicVolume;
				mTtsMusicVolume = mCurParams.fgmusicVolume;
			}
			mCurParams.fgmusicVolume = mTtsMusicVolume;
			mCurParams.bgmusicVolume = mBgMusicVolume;
			view.setCutRange(mTtsMusicVolume, mBgMusicVolume);
			bgMp3Path = mCurBgMusic.getFilePath();
			prepareBgMusicFile();
		} else {
			mBgMPcmPath = "";
			bgMp3Path = "";
			mBgMPcmDuration = 0L;
		}
		refreshBgMusicTitle();
		mRepeatCount = getSegmentCount();
		bgPlayable = null;
	}

	/**
	 * A cached PCM skips conversion. Otherwise the MP3 is converted in a CacheForEverHelper task,
	 * and MSG_MIX_COMBINATION is posted only if no load failed in the meantime. When neither file
	 * exists, nothing is posted.
	 */
	private void prepareBgMusicFile() {
		mBgMPcmPath = StorageDirs.getInstance().getBgMusicDir()
				+ HashUtil.hash(mCurBgMusic.getFilePath());
		if (FileUtil.exists(mBgMPcmPath)) {
			view.setTitleRes(MSG_MIX_COMBINATION);
		} else if (FileUtil.exists(mCurBgMusic.getFilePath())) {
			CacheForEverHelper.execute(new Runnable() {
				@Override
				public void run() {
					AudioConverter.convertToPcm(mCurBgMusic.getFilePath(),
							mBgMPcmPath);
					if (mLoadFailed) {
						return;
					}
					view.setTitleRes(MSG_MIX_COMBINATION);
				}
			});
		}
		// The loading dialog is shown only for a freshly picked or unsaved setup.
		if (!mResetLastParams) {
			updateProgress(30000, false, MSG_LOAD_BG_ERROR);
		}
	}

	/**
	 * Runs the follow-up steps of the background tasks. The loading dialog is hidden only once
	 * both the voice load and the background load are done, whichever finishes last.
	 */
	public void handleMessage(Message message) {
		switch (message.what) {
			case MSG_LOAD_BG_ERROR:
				hideLoading();
				isBgLoading = false;
				showError("");
				break;
			case MSG_LOAD_BG_COMPLETE:
				if (!mLoadingTTS) {
					hideLoading();
				}
				isBgLoading = false;
				view.showSoundFile(mBgMPcmDuration, mTTSPcmDuration + AUDIA_DEVIDE_DUR, mBgSoundFile);
				// Recomputes the repeats now that the background waveform has loaded.
				if (mBgSoundFile != null) {
					mRepeatCount = getSegmentCount();
				}
				// A replay requested during loading runs now, through the delayed-play path.
				if (mPendingPlay) {
					mPendingPlay = false;
					stopPlayer();
					view.showDuration(MSG_DELAY_PLAY, 100L);
				}
				break;
			case MSG_LOAD_TTS_ERROR:
				hideLoading();
				mLoadingTTS = false;
				showError("");
				break;
			case MSG_LOAD_TTS_COMPLETE:
				mLoadingTTS = false;
				if (!hasBgMusic() || !isBgLoading) {
					hideLoading();
				}
				if (mTTSSoundFile != null) {
					mRepeatCount = getSegmentCount();
				}
				break;
			case MSG_MIX_COMBINATION:
				// The PCM duration is derived from the converted file's size. The loop count and
				// any missing catalogue duration in seconds (95000 gives 95) follow from it, and
				// then the MP3's waveform is loaded.
				mBgMPcmDuration = PcmUtil.getDuration(new File(mBgMPcmPath).length());
				mLoopTimes = getLoopCount();
				if (mCurBgMusic.audio_duration <= 0) {
					mCurBgMusic.audio_duration = (int) (mBgMPcmDuration / 1000L);
				}
				loadBgSound(bgMp3Path);
				break;
			case MSG_DELAY_PLAY:
				// Restores the seek position saved before a volume change, so the replay continues
				// where it was.
				if (delayProgress > 0) {
					seekBarProgress = delayProgress;
					delayProgress = 0;
				}
				onPlayClick();
				break;
			default:
				break;
		}
	}

	public void onTextLoopClick() {
		applyTextLoop();
		markModified("4");
	}

	/**
	 * Works as a play/pause toggle. With background music the mix cache path is rebuilt from the
	 * current parameters: a hit resumes or plays the cached mix, and a miss starts a preview mix
	 * (mode 1) that SynthResultTask plays on success. Without music the raw voice PCM is played.
	 */
	public void onPlayClick() {
		pausePlayer();
		PlayerService playerService = PlayerServiceHelper.getPlayerService();
		if (playerService == null) {
			return;
		}
		if (isTtsPlaying()) {
			pauseTtsPlayer();
		} else if (hasBgMusic()) {
			// Recomputed on every click, because volumes, offset and both view flags all feed the
			// hash.
			mSynthInfo.cacheMixPath = StorageDirs.getInstance().getWorksCacheDir(activity)
					+ makeHashCode();
			if (hasMixCache()) {
				if (isTtsPaused()) {
					playerService.resumePlayback();
					IDataTracker.logEvent("", null);
				} else {
					playFile(mSynthInfo.cacheMixPath);
					IDataTracker.logEvent("", null);
				}
			} else {
				stopPlayer();
				startMixing(1);
				view.hideControls();
			}
		} else if (isTtsPaused()) {
			playerService.resumePlayback();
			IDataTracker.logEvent("", null);
		} else {
			playFile(mSynthInfo.mTTSPcmPath);
		}
	}

	public void onCloseClick() {
		stopPlayer();
		goToCreateWork();
	}

	public void onHelpClick() {
		openHelpPage();
	}

	public void onConfirm() {
		mPreLogin = UserSession.getInstance().isLoggedIn();
		onSaveClick();
		IDataTracker.logEvent("", null);
	}

	public void onSelectBgMusicClick() {
		pausePlayer();
		stopPlayer();
		selectBgMusic();
		IDataTracker.logEvent("", null);
	}

	public void onBgAlphaClick() {
		applyBgAlpha();
		markModified("5");
	}

	public void onPlaySeekChanged(SeekBar seekBar, int progress, boolean fromUser) {
		seekBarProgress = progress;
		view.setDuration(seekBarProgress);
	}

	public void onPlaySeekStart(SeekBar seekBar) {
		seekTracking = true;
	}

	/**
	 * The drag position is applied only while the voice item is playing or paused. Otherwise it
	 * stays in seekBarProgress and the next playFile applies it.
	 */
	public void onPlaySeekStop(SeekBar seekBar) {
		PlayerService playerService = PlayerServiceHelper.getPlayerService();
		if (playerService != null && ttsPlayable != null
				&& ttsPlayable.isSameAs(playerService.getCurrentItem())) {
			MusicPlayer.PlayState state = playerService.getState();
			if (state == MusicPlayer.PlayState.PLAYING
					|| state == MusicPlayer.PlayState.PAUSED) {
				playerService.setSeekOption(seekBarProgress);
			}
		}
		seekTracking = false;
	}

	public void onTtsVolumeChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 50 gives a volume of 0.5; playback is not touched until the drag ends.
		mTtsMusicVolume = progress / 100.0F;
		mCurParams.fgmusicVolume = mTtsMusicVolume;
	}

	public void onTtsVolumeTrackStart(SeekBar seekBar) {
		IDataTracker.logEvent("", null);
	}

	public void onTtsVolumeTrackStop(SeekBar seekBar) {
		// Saves the play position, stops, and requests a delayed replay. The changed volume
		// changes the mix hash, so onPlayClick mixes again instead of reusing the cached preview.
		delayProgress = seekBarProgress;
		stopPlayer();
		view.showDuration(MSG_DELAY_PLAY, 100L);
		markModified("6");
	}

	public void onBgVolumeChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mBgMusicVolume = progress / 100.0F;
		mCurParams.bgmusicVolume = mBgMusicVolume;
	}

	public void onBgVolumeTrackStart(SeekBar seekBar) {
		if (seekBar.getId() == R.id.seekbar_bgmusic_volume) {
			IDataTracker.logEvent("", null);
		} else {
			IDataTracker.logEvent("", null);
		}
	}

	public void onBgVolumeTrackStop(SeekBar seekBar) {
		delayProgress = seekBarProgress;
		stopPlayer();
		view.showDuration(MSG_DELAY_PLAY, 100L);
		markModified("6");
	}

	/**
	 * Builds the voice waveform in a CacheForEverHelper task. The MP3 path is tried first: its
	 * .wav companion is decrypted with the device id into a temp file that is removed after
	 * reading, and the MP3 path itself is read if that throws. Otherwise the PCM is wrapped as
	 * 16000 Hz 16-bit WAV in mTempTTS. A null file or a sample rate of 0 reports
	 * MSG_LOAD_TTS_ERROR.
	 */
	private void loadTtsSound() {
		if (!FileUtil.exists(mTTSMp3Path)
				&& !FileUtil.exists(mTTSPcmPath)) {
			showError("干声文件不存在");
			return;
		}
		mLoadingTTS = true;
		mLoadFailed = false;
		CacheForEverHelper.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (FileUtil.exists(mTTSMp3Path)) {
						String fileName = mTTSMp3Path + "decrypt";
						try {
							CryptUtil.decryptFile(mTTSMp3Path + ".wav", fileName,
									UVoiceApplication.getInstance().getAppDeviceId());
							mTTSSoundFile = CheapSoundFile.create(fileName, null, "");
							FileUtil.removeFile(fileName);
						} catch (Exception e) {
							LogUtil.d("setup_debug", "" + e.getMessage());
							mTTSSoundFile = CheapSoundFile.create(
									mTTSMp3Path, null, "");
						}
					} else if (FileUtil.exists(mTTSPcmPath)) {
						FileUtil.delete(mTempTTS);
						WavConverter.convertPcmToWav(mTTSPcmPath, mTempTTS,
								16000, 16);
						mTTSSoundFile = CheapSoundFile.create(mTempTTS, null,
								"wav");
						FileUtil.delete(mTempTTS);
					}

					if (mLoadFailed) {
						return;
					}
					if (mTTSSoundFile == null
							|| mTTSSoundFile.getSampleRate() == 0) {
						view.setTitleRes(MSG_LOAD_TTS_ERROR);
						return;
					}
				} catch (Exception e) {
					view.setTitleRes(MSG_LOAD_TTS_ERROR);
					return;
				}
				view.setTitleRes(MSG_LOAD_TTS_COMPLETE);
			}
		});

		// Without background music, loadBgMusic shows no loading dialog, so it is shown here.
		if (!hasBgMusic()) {
			updateProgress(30000, false, MSG_LOAD_BG_ERROR);
		}
	}

	/**
	 * Reads mSynthResult and mDrafts without checks, so both must be set. After the order page
	 * opens, the current music is pushed into the local recent-music cache.
	 */
	private void goToPayOrder() {
		hideLoading();
		pauseTtsPlayer();
		Intent intent = new Intent(activity, PayOrderActivity.class);
		intent.putExtra("payorder_result", mPayOrderResult);
		intent.putExtra("sampleid", mSynthInfo.mSampleId);
		intent.putExtra("samplename", mSynthInfo.mSampleName);
		intent.putExtra("key_draft_id", mDrafts.drafts_id);
		if (mTag != null) {
			intent.putExtra("tag", mTag);
		}
		intent.putExtra("pre_login", mPreLogin ? "1" : "0");
		intent.putExtra("fromtype", mSynthInfo.mFromType);
		intent.putExtra("workid", mSynthResult.temp_works_id);
		if (mSynthInfo.mSpeakerLabel != null) {
			intent.putExtra("speakerlabel", mSynthInfo.mSpeakerLabel);
		}
		intent.putExtra("price", mPriceResult);
		intent.putExtra("synthinfo", mSynthInfo);
		intent.putExtra("advanced_setup_params", mCurParams);
		if (mCurBgMusic != null) {
			intent.putExtra("bgmusic", mCurBgMusic);
		}
		intent.putExtra("anchor", mAnchor);
		if (mScene != null) {
			intent.putExtra(Scene.KEY, mScene);
		}
		view.openEditorForResult(intent, REQUEST_SYNTH_ID, R.anim.push_left_in, R.anim.push_right_out);
		cacheBgMusic();
	}

	/**
	 * Builds the single order line from the synth info and the music. Synth type 8 ends here: the
	 * assembled params go back to the caller as the activity result, and the page finishes without
	 * an order request.
	 */
	private void submitOrder() {
		PayOrderSpeaker payOrderSpeaker = new PayOrderSpeaker();
		if (mSynthInfo != null) {
			payOrderSpeaker.order_name = mWorkName;
			payOrderSpeaker.speaker_id = mSynthInfo.speaker_no;
			payOrderSpeaker.speaker_name = mSynthInfo.speaker_name;
			payOrderSpeaker.speaker_poster = mSynthInfo.speaker_img_url;
			payOrderSpeaker.content = SpeakTextHelper.filterText(mSynthInfo.speaking_text);
			payOrderSpeaker.speed = mSynthInfo.speaking_rate;
		}

		if (mCurBgMusic != null) {
			payOrderSpeaker.bg_music_id = mCurBgMusic.music_id;
		}

		payOrderSpeaker.sort = "";
		if (null != mSynthInfo && mSynthInfo.mSynthType == 8) {
			LogUtil.i("setup_debug", "");
			hideLoading();
			if (mConfirmDialog != null) {
				mConfirmDialog.dismiss();
				mConfirmDialog = null;
			}
			DiyH5AudioParams h5AudioResult = new DiyH5AudioParams();
			h5AudioResult.payOrderSpeaker = payOrderSpeaker;
			h5AudioResult.temp_works_id = mSynthResult.temp_works_id;
			h5AudioResult.mWorkName = mWorkName;
			h5AudioResult.gen_type = 2;
			h5AudioResult.scene = mScene;
			h5AudioResult.mCurBgMusic = mCurBgMusic;
			h5AudioResult.mAnchor = mAnchor;
			h5AudioResult.mSynthInfo = mSynthInfo;
			Intent data = new Intent();
			data.putExtra("diy_h5_create_audio_result", h5AudioResult);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		} else {
			ArrayList<PayOrderSpeaker> list = new ArrayList<>();
			list.add(payOrderSpeaker);
			requestPayOrder(list);
			view.onSaveComplete();
		}
	}

	/**
	 * 有背景音时在文本前后拼接前奏、间隔和尾部停顿
	 */
	public String makeSpeakingText(String text) {
		// The millisecond counts, each followed by a closing bracket, are the intro, gaps and
		// tail. Example with looping on and 2 repeats of a 10000 voice over one 60000 background:
		// used = 2000+10000+3000+10000 = 25000, so the tail is 35000 and the text spans the whole
		// background. With looping off the tail is 2000.
		String phoneText = SpeakTextHelper.filterText(text);
		if (!hasBgMusic()) {
			return phoneText;
		}
		StringBuilder builder = new StringBuilder();
		long usedLength = 0L;
		// 前奏
		if (mCurBgMusic != null) {
			builder.append("").append(2000L).append("]");
			usedLength = 2000L;
		}

		// 循环拼接
		for (int i = 0; i < mRepeatCount; i++) {
			if (i != 0) {
				builder.append("").append(MIX_DEVIDE_DUR).append("]");
				usedLength += MIX_DEVIDE_DUR;
			}
			usedLength += mTTSPcmDuration;
			builder.append(phoneText);
		}

		if (mCurBgMusic != null) {
			if (view.isLoading()) {
				builder.append("").append(mBgMPcmDuration * mLoopTimes - usedLength)
						.append("]");
			} else {
				builder.append("").append(2000L).append("]");
			}
		}
		return builder.toString();
	}

	private void synthesizeSingle() {
		// The single synth entry is built from mSynthInfo. requestSynth then overwrites that
		// entry's text with the padded version built from mSynthInfo.speaking_text.
		ArrayList<SynthInfo> syntGroup = new ArrayList<>();
		syntGroup.add(new SynthInfo(mSynthInfo));
		requestSynth(syntGroup);
	}

	private PlayerService getPlayerService() {
		return PlayerServiceHelper.getPlayerService();
	}

	private void postProgressUpdate() {
		activity.runOnUiThread(progressTicker);
	}

	private void onSaveClick() {
		// Save entry point, also re-entered after login. For a ring scene with looping on, a
		// background longer than the scene limit after the offset is refused: a limit of 30 gives
		// 30000, so 60000 from offset 0 shows the too-long dialog. Without music an existing order
		// is reopened. A named work goes straight to draft save; an unnamed one asks for a name
		// first.
		if (UserSession.getInstance().isLoggedIn()) {
			long restDuration = mBgMPcmDuration - mPlayPosition;
			if (view.isLoading() && mScene != null && mScene.getIsRing() == 1
					&& mCurBgMusic != null && restDuration > mScene.getMaxTime() * 1000) {
				new TimeTooLongDialog(activity, restDuration, mScene.getMaxTime(), null).show();
				hideLoading();
			} else if (mCurBgMusic == null && mPayOrderResult != null) {
				goToPayOrder();
				Map<String, String> map = new HashMap<>();
				map.put("from", "2");
				IDataTracker.logEvent("", map);
			} else if (StringUtils.isNotEmpty(mWorkName)) {
				saveDraft();
			} else {
				showSaveDialog();
			}
		} else {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("fromtype", 1);
			view.openEditorForResult(intent, REQUEST_GO_SAVE, R.anim.push_left_in,
					R.anim.push_right_out);
		}
	}

	private void goToCreateWork() {
		activity.finish();
		Intent intent = new Intent(activity, CreateWorkActivity.class);
		if (mCurBgMusic != null) {
			// Puts the converted PCM location on the music before it is passed to the create page
			// along with the params and the draft.
			mCurBgMusic.mPcmPath = mBgMPcmPath;
			intent.putExtra("bgmusic", mCurBgMusic);
		}
		intent.putExtra("advanced_setup_params", mCurParams);
		intent.putExtra("draft", mDrafts);
		activity.startActivity(intent);
		HashMap<String, String> map = new HashMap<>();
		map.put("", String.valueOf(clickCount));
		SunflowerHelper.logEventMap(activity, "", map);
	}

	private void clearSynthOutput() {
		// Clears the previous synth and order results and the uploaded URLs before a new
		// synthesis, so none of them is reused for different text.
		mSynthResult = null;
		mPayOrderResult = null;
		mSynthInfo.outputUrl = null;
		mSynthInfo.bgMusicOutputUrl = null;
		FileUtil.delete(mSynthInfo.cacheOutPutPath);
		mSynthInfo.cacheOutPutPath = null;
	}

	/**
	 * 把当前背景音放入本地背景音缓存列表
	 */
	private void cacheBgMusic() {
		if (mCurBgMusic != null) {
			Bgmusics_qry_by_categResult result = CacheForEverHelper.getBgMusicResult("-1");
			// Moves the current music to the end of the list. An entry with the same id is removed
			// first, and its audio_url is kept if the current one has none. The check after the
			// loop relies on music holding the removed entry, or the last entry when none matched.
			if (result != null && result.size() > 0) {
				int size = result.size();
				BgMusic music = null;
				for (int i = 0; i < size; i++) {
					music = result.bgmusics.get(i);
					if (music != null && music.music_id.equals(mCurBgMusic.music_id)) {
						result.bgmusics.remove(i);
						break;
					}
				}
				if (music != null && music.music_id.equals(mCurBgMusic.music_id)
						&& StringUtils.isEmpty(mCurBgMusic.audio_url)) {
					mCurBgMusic.audio_url = music.audio_url;
				}
				result.add(mCurBgMusic);
			} else {
				result = new Bgmusics_qry_by_categResult();
				result.status = "0";
				result.add(mCurBgMusic);
			}
			CacheForEverHelper.cacheBgMusicResult(result, "-1");
		}
	}

	/**
	 * Registers for local broadcasts only. The matching unregister in release() must run, or the
	 * receiver outlives the page.
	 */
	private void registerPlayReceiver() {
		playStateReceiver = new PlayStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iflytek.somusicbeta.playstatechanged");
		filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
		filter.addAction("com.iflytek.somusicbeta.playbackerror");
		filter.addAction("com.iflytek.somusicbeta.volchenged");
		filter.addAction("com.iflytek.somusicbeta.buffering");
		filter.addAction("com.iflytek.somusicbeta.playbackprepare");
		filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		filter.addAction("com.iflytek.woting.phone");
		filter.addAction("com.iflytek.somusicbeta.streamdata_end");
		filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
		filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
		LocalBroadcastManager.getInstance(activity).registerReceiver(playStateReceiver, filter);
	}

	private void unregisterPlayReceiver() {
		if (playStateReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(playStateReceiver);
		}
	}

	public long getTtsSegmentLength() {
		// Voice length plus the 4000 margin, the same span passed to showSoundFile.
		return mTTSPcmDuration + AUDIA_DEVIDE_DUR;
	}

	private int getWaveWidth() {
		// Returns -1 without a background; otherwise returns the voice duration converted by
		// view.convertTime.
		if (mBgMPcmDuration <= 0L) {
			return -1;
		}
		int ttsWaveWidth = view.convertTime((int) mTTSPcmDuration);
		LogUtil.d("setup_debug", "mTTSWaveWidth = " + ttsWaveWidth);
		return ttsWaveWidth;
	}

	/**
	 * 是否已有混音缓存
	 */
	private boolean hasMixCache() {
		return FileUtil.exists(mSynthInfo.cacheMixPath);
	}

	/**
	 * 根据混音参数生成缓存文件名
	 */
	private String makeHashCode() {
		// Any change to the paths, volumes, repeat count, gap, offset or the view's two flags
		// gives a new name, so hasMixCache does not pick up a stale mix.
		return HashUtil.hash(mTTSPcmPath + mBgMPcmPath + mTtsMusicVolume + mBgMusicVolume
				+ mRepeatCount + MIX_DEVIDE_DUR + mPlayPosition + view.isPlaying()
				+ view.isLoading());
	}

	private void startMixing(int mergeMode) {
		// Mixes 16000 Hz mono 16-bit voice PCM over the background into cacheMixPath. The voice
		// repeats with 3000 gaps from the offset, with a 2000 head and a 2000 tail, or a -1 tail
		// while looping is on, and 2000 fades. Requires mCurBgMusic, whose damping percent is
		// read.
		mMergeMode = mergeMode;
		mMixer = new AudioMixAdvanceTask(mTTSPcmPath, mBgMPcmPath, mSynthInfo.cacheMixPath,
				mTtsMusicVolume, mBgMusicVolume, mListener);
		mMixer.setAudioFormat(16000, 1, 16);
		mMixer.setFrontParams(getSegmentCount(), MIX_DEVIDE_DUR, mPlayPosition, 2000L,
				view.isLoading() ? -1L : 2000L);
		mMixer.setDampingPercent(mCurBgMusic.damping_percent);
		mMixer.setFadeTime(FADE_TIME, FADE_TIME);
		mMixer.setBgMusicAlpha(view.isPlaying());
		CacheForEverHelper.execute(mMixer);
	}

	private void stopMixing() {
		if (mMixer != null) {
			mMixer.cancel();
			mMixer = null;
		}
	}

	private void playFile(String path) {
		// Plays raw PCM as 16000 Hz mono 16-bit. For a watermarked anchor it plays with the
		// configured watermark URL and volume, and nothing plays if that config is missing. A
		// saved seek position is applied, and the source becomes ttsPlayable so later state checks
		// recognise it.
		PlayerService playerService = PlayerServiceHelper.getPlayerService();
		if (playerService != null) {
			FilePcmSource source = new FilePcmSource();
			source.setBitsPerSample(16);
			source.setChannels(1);
			source.setSampleRate(16000);
			source.open(path);
			source.setSourcePath("0");

			if (mAnchor.watermark) {
				AppBaseConfigResult config = CacheForEverHelper.getAppBaseConfig();
				if (config != null) {
					playerService.playUrl(source, config.wmurl, config.wmvolume);
				}
			} else {
				playerService.play(source);
			}
			if (seekBarProgress > 0) {
				playerService.setSeekOption(seekBarProgress);
			}
			ttsPlayable = source;
		}
	}

	private void applyTextLoop() {
		// Reads the loop state from the view flag and recomputes the repeat count before
		// scheduling a replay.
		mRepeatCount = getSegmentCount();
		mCurParams.ttsDevideDur = MIX_DEVIDE_DUR;
		mCurParams.isTextLoop = view.isLoading();
		stopPlayer();
		view.showDuration(MSG_DELAY_PLAY, 100L);
		makeSpeakingText(mSynthInfo.speaking_text);
	}

	public void setTextLoop(boolean isLoop) {
		// Acts only when the wanted state differs from the view's current flag.
		if ((isLoop && !view.isLoading()) || (!isLoop && view.isLoading())) {
			applyTextLoop();
		}
	}

	private void selectBgMusic() {
		Intent intent = new Intent(activity, BgMusicSelectActivity.class);
		if (mTag != null) {
			intent.putExtra("tag", mTag);
		}
		if (mScene != null) {
			intent.putExtra("scene", mScene);
		}
		if (mCategory != null) {
			intent.putExtra("category", mCategory);
		}
		if (mCurBgMusic != null) {
			intent.putExtra("bgmusic", mCurBgMusic);
		}
		intent.putExtra("from_type", 2);
		view.openEditorForResult(intent, REQUEST_BG_MUSIC, R.anim.push_left_in, R.anim.push_right_out);
	}

	private void openHelpPage() {
		Intent intent = new Intent(activity, CommonH5Activity.class);
		intent.putExtra("link_url", LinkUtil.appendParams(
				activity.getString(R.string.advance_help_url), activity));
		intent.putExtra("title",
				activity.getString(R.string.create_help));
		intent.putExtra("right_action", 2);
		intent.putExtra("righttv_text", "");
		activity.startActivityDefaultAnim(intent);
		IDataTracker.logEvent("", null);
	}

	private void refreshBgMusicTitle() {
		if (mCurBgMusic == null) {
			mCurParams.isModified = false;
		}
		view.showResult(mCurBgMusic != null, mCurBgMusic == null ? ""
				: mCurBgMusic.music_name);
	}

	private void loadBgSound(final String path) {
		if (!FileUtil.exists(path)) {
			showError("背景音文件不存在");
			return;
		}
		isBgLoading = true;
		mLoadFailed = false;
		CacheForEverHelper.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mBgSoundFile = CheapSoundFile.create(path, null, "");
					if (mLoadFailed) {
						return;
					}
					if (mBgSoundFile == null || mBgSoundFile.getSampleRate() == 0) {
						view.setTitleRes(MSG_LOAD_BG_ERROR);
						return;
					}
				} catch (Exception e) {
					view.setTitleRes(MSG_LOAD_BG_ERROR);
					return;
				}
				view.setTitleRes(MSG_LOAD_BG_COMPLETE);
			}
		});
	}

	private void applyBgAlpha() {
		// Stores the view's isPlaying flag as the alpha setting, then stops playback and schedules
		// a replay so the preview is mixed again.
		mCurParams.isBgmusicAlpha = view.isPlaying();
		stopPlayer();
		view.showDuration(MSG_DELAY_PLAY, 100L);
	}

	private boolean isTtsPlaying() {
		PlayerService playerService = PlayerServiceHelper.getPlayerService();
		if (playerService != null && ttsPlayable != null
				&& ttsPlayable.isSameAs(playerService.getCurrentItem())) {
			MusicPlayer.PlayState state = playerService.getState();
			return state == MusicPlayer.PlayState.OPENING
					|| state == MusicPlayer.PlayState.PLAYING
					|| state == MusicPlayer.PlayState.PREPARE;
		}
		return false;
	}

	private boolean isTtsPaused() {
		PlayerService playerService = PlayerServiceHelper.getPlayerService();
		if (playerService != null && ttsPlayable != null
				&& ttsPlayable.isSameAs(playerService.getCurrentItem())) {
			return playerService.getState() == MusicPlayer.PlayState.PAUSED;
		}
		return false;
	}

	private void stopPlayer() {
		// Stops and clears only the voice item, in any active or paused state; other items are
		// left alone.
		PlayerService playerService = PlayerServiceHelper.getPlayerService();
		if (playerService != null && ttsPlayable != null
				&& ttsPlayable.isSameAs(playerService.getCurrentItem())) {
			MusicPlayer.PlayState state = playerService.getState();
			if (state == MusicPlayer.PlayState.OPENING
					|| state == MusicPlayer.PlayState.PLAYING
					|| state == MusicPlayer.PlayState.PREPARE
					|| state == MusicPlayer.PlayState.PAUSED) {
				playerService.stopAndClear();
			}
		}
	}

	private void pauseTtsPlayer() {
		// While the voice item is still opening or preparing, it is stopped and cleared; in the
		// playing state, isPlayingNow is called.
		PlayerService playerService = PlayerServiceHelper.getPlayerService();
		if (playerService != null && ttsPlayable != null
				&& ttsPlayable.isSameAs(playerService.getCurrentItem())) {
			MusicPlayer.PlayState state = playerService.getState();
			if (state != MusicPlayer.PlayState.OPENING
					&& state != MusicPlayer.PlayState.PREPARE) {
				if (state == MusicPlayer.PlayState.PLAYING) {
					playerService.isPlayingNow();
				}
			} else {
				playerService.stopAndClear();
			}
		}
	}

	public void markModified(String seq) {
		// Counts the change for the exit log and recomputes the modified flag saved in mCurParams.
		clickCount++;
		mCurParams.isModified = computeModified();
	}

	private boolean computeModified() {
		// The setup counts as modified when anything differs from the defaults: the alpha flag is
		// off, looping is on, the volumes are away from the music default or 1.0, or the cut
		// positions are off their baseline. Without music the setup never counts as modified.
		if (hasBgMusic()) {
			return !view.isPlaying()
					|| view.isLoading()
					|| mBgMusicVolume != mCurBgMusic.getBgMVolume()
					|| mTtsMusicVolume != 1.0F
					|| mInitCutStart != view.getPlayState()
					|| mInitCutEnd != view.getPlayState() + getWaveWidth() + waveWidth * 2;
		}
		return false;
	}

	public void updateProgress(int duration, boolean isProcess, int what) {
		view.showLoadingDialog(duration, isProcess, what);
	}

	public void hideLoading() {
		view.dismissLoadingDialog();
	}

	private void showSaveDialog() {
		// A non-empty draft name overrides the default name. Confirming stores the name on both
		// the draft and mWorkName, so the next save skips the dialog. Cancelling ends a headless
		// save.
		if (mDrafts != null && !mDrafts.work_name.isEmpty()) {
			mSynthInfo.defaultWorkName = mDrafts.work_name;
		}
		new WorkNameDialog(activity, mSynthInfo.defaultWorkName, new WorkNameDialog.Listener() {

			@Override
			public void onConfirm(String name) {
				mDrafts.work_name = name;
				mWorkName = name;
				saveDraft();
			}

			@Override
			public void onCancel() {
				if (mFinishWhenDone) {
					activity.finish();
				}
			}
		}).show();
	}

	private void showError(String message) {
		view.showToast(message);
	}

	private void showErrorRes(int messageResId) {
		view.showToastRes(messageResId);
	}

	private void saveDraft() {
		// Runs only for a logged-in user. Speaker and music numbers are sent as ints, with -1 for
		// an empty value or, for music, a non-numeric id such as "abc". The draft callback
		// continues the chain.
		if (UserSession.getInstance().isLoggedIn()) {
			cancelDraftRequest();
			mDraftRequest = model.newUserRequest(mDraftCallback, mDrafts.drafts_id,
					mDrafts.work_name, mDrafts.works_text,
					mDrafts.speaker_no != null && !mDrafts.speaker_no.isEmpty()
							? Integer.parseInt(mDrafts.speaker_no) : -1,
					mDrafts.bgmusic_no != null && !mDrafts.bgmusic_no.isEmpty()
							&& isInteger(mDrafts.bgmusic_no)
							? Integer.parseInt(mDrafts.bgmusic_no) : -1,
					mDrafts.scene_no);
		}
	}

	private boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	protected void cancelDraftRequest() {
		if (mDraftRequest != null) {
			mDraftRequest.cancel();
			mDraftRequest = null;
		}
	}

	private void requestPayOrder(ArrayList<PayOrderSpeaker> synthGroup) {
		// Sends the temp work id from the synth result, so it runs only after synthesis succeeded.
		// The scene number is -1 without a scene.
		cancelPayRequest();
		payOrderRequest = model.newPayRequest(mPayCallback,
				mWorkName, mSynthResult.temp_works_id, mSynthInfo.mSynthType,
				synthGroup, 2,
				mScene != null ? mScene.getSceneNo() : -1);
	}

	protected void cancelPayRequest() {
		if (payOrderRequest != null) {
			payOrderRequest.cancel();
			payOrderRequest = null;
		}
	}

	/**
	 * 请求文件合成
	 */
	private void requestSynth(ArrayList<SynthInfo> synthGroup) {
		// Any earlier request is cancelled and old outputs are cleared first. Each entry's text
		// then becomes the padded version from makeSpeakingText.
		cancelSynthRequest();
		clearSynthOutput();

		Iterator<SynthInfo> iterator = synthGroup.iterator();
		while (iterator.hasNext()) {
			iterator.next().speaking_text = makeSpeakingText(mSynthInfo.speaking_text);
		}

		mSynthRequest = model.newSynthRequest(
				mSynthCallback, synthGroup, mSynthInfo.mSynthType,
				mDrafts.drafts_id, mSynthInfo.mSampleId, true,
				mScene != null ? mScene.getSceneNo() : -1);
		view.onSaveComplete();
	}

	protected void cancelSynthRequest() {
		if (mSynthRequest != null) {
			mSynthRequest.cancel();
			mSynthRequest = null;
		}
	}

	// 保存草稿到本地数据库
	protected void saveDraftToDb() {
		// Runs on the executor thread. Params are stored as JSON, the form onCreate parses back.
		// An unknown id inserts a row and keeps the new row id unless the insert returned -1.
		if (UserSession.getInstance().isLoggedIn()) {
			mDrafts.advanced_params = JSON.toJSONString(mCurParams);
			if (draftDao.existsById(mDrafts.id)) {
				draftDao.updateDraft(mDrafts);
			} else {
				long index = draftDao.insertDraft(mDrafts);
				if (index != -1L) {
					mDrafts.id = (int) index;
				}
			}
		}
	}

	/**
	 * 编码并上传作品音频；已有上传结果时返回true
	 */
	private boolean startExport() {
		// The work counts as already done when its URL exists and, for mType 1 music, the music
		// URL exists too.
		if (!StringUtils.isEmpty(mSynthInfo.outputUrl)
				&& (!isUgcBgMusic() || !StringUtils.isEmpty(mSynthInfo.bgMusicOutputUrl))) {
			return true;
		}
		progressDialog = new UploadAudioDialog(activity);
		// Cancelling the progress dialog asks for confirmation. Confirming cancels the upload and
		// encoding and closes; declining shows the progress dialog again.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mConfirmDialog = new ConfirmDialog(activity, "",
						"", false);
				mConfirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

					@Override
					public void onConfirm() {
						cancelOfflineTask();
						cancelMixTask();
						if (progressDialog != null) {
							progressDialog.recycleBitmap();
							dismissProgress();
						}
						hideLoading();
						if (mFinishWhenDone) {
							activity.finish();
						}
					}

					@Override
					public void onCancel() {
						if (progressDialog != null) {
							progressDialog.show();
						}
					}
				});
				mConfirmDialog.show();
			}
		});
		progressDialog.show();

		// Cases are checked from furthest along. If the work is already uploaded, only the music
		// remains, reused if cached or else uploaded over the full bar. If an encoded MP3 is
		// present it is uploaded. If a mix is present it is encoded. Otherwise the bare voice PCM
		// is encoded. For music needing upload, the work upload stops at 70 and the music upload
		// fills 70..100.
		if (StringUtils.isNotEmpty(mSynthInfo.outputUrl)) {
			String url = getCachedBgMusicUrl();
			if (StringUtils.isNotEmpty(url)) {
				mSynthInfo.bgMusicOutputUrl = url;
				submitOrder();
			} else {
				progressStart = 0;
				progressMid = 0;
				progressEnd = 100;
				startOfflineWork(mSynthInfo.mBgMMp3Path, 2);
			}
		} else if (FileUtil.exists(mSynthInfo.cacheOutPutPath)) {
			progressStart = 0;
			if (isUgcBgMusic()) {
				if (StringUtils.isNotEmpty(getCachedBgMusicUrl())) {
					progressMid = 100;
				} else {
					progressMid = 70;
					progressEnd = 100;
				}
			} else {
				progressMid = 100;
			}
			startOfflineWork(mSynthInfo.cacheOutPutPath, 1);
		} else if (FileUtil.exists(mSynthInfo.cacheMixPath)) {
			progressStart = 30;
			if (isUgcBgMusic()) {
				if (StringUtils.isNotEmpty(getCachedBgMusicUrl())) {
					progressMid = 100;
				} else {
					progressMid = 70;
					progressEnd = 100;
				}
			} else {
				progressMid = 100;
			}
			startMixTask(mSynthInfo.cacheMixPath);
		} else {
			progressStart = 30;
			if (isUgcBgMusic()) {
				if (StringUtils.isNotEmpty(getCachedBgMusicUrl())) {
					progressMid = 100;
				} else {
					progressMid = 70;
					progressEnd = 100;
				}
			} else {
				progressMid = 100;
			}
			startMixTask(mSynthInfo.mTTSPcmPath);
		}
		return false;
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private boolean isUgcBgMusic() {
		// Music of mType 1 needs its own upload alongside the work (bizId 2).
		return mCurBgMusic != null && mCurBgMusic.mType == 1;
	}

	private String getCachedBgMusicUrl() {
		// Uploaded music URLs are cached under a hash of the local source path and the singer, the
		// same key written after a bizId 2 upload.
		return CacheForEverHelper.getBgMusicUploadUrl(HashUtil.hash(mCurBgMusic.mLocalSrcPath + mCurBgMusic.mSinger));
	}

	/**
	 * 上传文件，bizId 1-作品音频，2-用户背景音
	 */
	private void startOfflineWork(String file, final int bizId) {
		// Callbacks post to the UI thread. A work upload deletes the local MP3, then either
		// uploads the music or submits the order. A music upload caches its URL and submits.
		// Progress maps into the dialog's range: a work upload at 50% with start 30 and mid 100
		// shows 65.
		offlineTask = new OssUploadHelper(new OssUploadHelper.UploadListener() {
			@Override
			public void onSuccess(final String url) {
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (bizId == 1) {
							mSynthInfo.outputUrl = url;
							FileUtil.delete(mSynthInfo.cacheOutPutPath);
							mSynthInfo.cacheOutPutPath = null;
							offlineTask = null;
							if (isUgcBgMusic()) {
								String bgUrl = getCachedBgMusicUrl();
								if (StringUtils.isNotEmpty(bgUrl)) {
									mSynthInfo.bgMusicOutputUrl = bgUrl;
									dismissProgress();
									submitOrder();
								} else {
									startOfflineWork(mSynthInfo.mBgMMp3Path, 2);
								}
							} else {
								dismissProgress();
								submitOrder();
							}
						} else if (bizId == 2) {
							mSynthInfo.bgMusicOutputUrl = url;
							CacheForEverHelper.cacheBgMusicUploadUrl(url, HashUtil.hash(mCurBgMusic.mLocalSrcPath
									+ mCurBgMusic.mSinger));
							offlineTask = null;
							dismissProgress();
							submitOrder();
						}
					}
				});
			}

			@Override
			public void onProgress(final int progress) {
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null) {
							int val = 0;
							if (bizId == 1) {
								val = progressStart + (progressMid - progressStart) * progress / 100;
							} else if (bizId == 2) {
								val = progressMid + (progressEnd - progressMid) * progress / 100;
							}
							progressDialog.setProgress(val);
						}
					}
				});
			}

			@Override
			public void onCancelled() {
				// Cancellation is treated as a failure: an error toast is shown, and the page
				// finishes in headless mode.
				offlineTask = null;
				showErrorRes(R.string.works_synth_error);
				dismissProgress();
				if (mFinishWhenDone) {
					activity.finish();
				}
			}
		});
		// Music uploads go under a separate prefix.
		String prefix = bizId == 2 ? "works_offline/bgmusic_ugc" : "works_offline";
		offlineTask.upload(file, prefix);
	}

	private void cancelOfflineTask() {
		if (offlineTask != null) {
			offlineTask.cancel();
			offlineTask = null;
		}
	}

	private void startMixTask(String file) {
		// Encodes PCM to MP3 at cacheOutPutPath with 16000, 1 and 256, filling the dialog up to
		// progressStart: step 5 of 10 with start 30 shows 15. On success the duration is measured
		// and the file is uploaded as bizId 1.
		mMixTask = new Mp3EncodeTask(file,
				mSynthInfo.cacheOutPutPath, 16000, 1, 256,
				new AudioTask.ProcessListener() {

					@Override
					public void onProgress(final int id, final int total,
							int index) {
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (progressDialog != null) {
									progressDialog.setProgress(progressStart * id / total);
								}
							}
						});
					}

					@Override
					public void onSuccess(String srcFilePath, int flag) {
						mSynthInfo.mOutPutPathDuration = FileUtil.getAudioDuration(
								activity, mSynthInfo.cacheOutPutPath);
						startOfflineWork(mSynthInfo.cacheOutPutPath, 1);
					}

					@Override
					public void onError(int id, int errorCode) {
						mMixTask = null;
						showErrorRes(R.string.works_synth_error);
						dismissProgress();
						if (mFinishWhenDone) {
							activity.finish();
						}
					}
				});

		CacheForEverHelper.execute(mMixTask);
	}

	private void cancelMixTask() {
		if (mMixTask != null) {
			mMixTask.cancel();
			mMixTask = null;
		}
	}

	/**
	 * Held through a soft reference, so a pending task does not keep the presenter reachable. Only
	 * code 6 is acted on: a preview failure restores the controls, and an export failure closes
	 * the loading dialog.
	 */
	private static class ErrorTask extends CodedRunnable {
		private SoftReference<AdvancedSetupPresenter> reference;

		private ErrorTask(int code, AdvancedSetupPresenter presenter) {
			super(code);
			reference = new SoftReference<>(presenter);
		}

		@Override
		public void run() {
			AdvancedSetupPresenter presenter = reference.get();
			if (presenter == null) {
				return;
			}
			if (mCode == 6) {
				if (presenter.mMergeMode == 1) {
					presenter.view.showControls();
					presenter.showErrorRes(R.string.playback_error);
				} else if (presenter.mMergeMode == 2) {
					presenter.hideLoading();
					presenter.showErrorRes(R.string.works_synth_error);
				}
			}
		}
	}

	/**
	 * Ticks stop once the player position is 0. progress keeps the initial value passed to
	 * startTicking.
	 */
	private static class ProgressHandler extends Handler {
		protected int progress = 0;
		protected int interval = 100;
		private Runnable tickRunnable = new Runnable() {
			@Override
			public void run() {
				AdvancedSetupPresenter presenter = reference.get();
				Log.d("progress_debug", "run: "
						+ presenter.getPlayerService().getPosition());
				if (presenter != null && presenter.getPlayerService().getPosition() > 0) {
					presenter.postProgressUpdate();
					postDelayed(this, interval);
				}
			}
		};
		private SoftReference<AdvancedSetupPresenter> reference;

		public ProgressHandler(AdvancedSetupPresenter presenter) {
			reference = new SoftReference<>(presenter);
		}

		public void stopTicking() {
			removeCallbacks(tickRunnable);
		}

		public void startTicking(int initial) {
			if (reference.get() == null) {
				return;
			}
			progress = initial;
			postDelayed(tickRunnable, 1000L);
		}
	}

	/**
	 * For code 6, a preview mix is played directly. An export mix is measured from its PCM size;
	 * for a ring scene longer than the limit it is deleted and the too-long dialog is shown,
	 * otherwise it is exported.
	 */
	private static class SynthResultTask extends CodedRunnable {
		private final String mSrcFilePath;
		private SoftReference<AdvancedSetupPresenter> reference;

		private SynthResultTask(int code, String srcFilePath, AdvancedSetupPresenter presenter) {
			super(code);
			mSrcFilePath = srcFilePath;
			reference = new SoftReference<>(presenter);
		}

		@Override
		public void run() {
			AdvancedSetupPresenter presenter = reference.get();
			if (presenter == null) {
				return;
			}
			if (mCode == 6) {
				if (presenter.mMergeMode == 1) {
					presenter.playFile(mSrcFilePath);
				} else if (presenter.mMergeMode == 2) {
					// 检测作品是否超时
					long validDuration = PcmUtil.getDuration(new File(mSrcFilePath).length());
					if (presenter.mScene != null && presenter.mScene.getIsRing() == 1
							&& validDuration > presenter.mScene.getMaxTime() * 1000) {
						FileUtil.delete(mSrcFilePath);
						new TimeTooLongDialog(presenter.activity, validDuration,
								presenter.mScene.getMaxTime(), null).show();
						presenter.hideLoading();
					} else {
						presenter.startExport();
					}
				}
			}
		}
	}

	/**
	 * Carries the status code the mixer reported.
	 */
	private abstract static class CodedRunnable implements Runnable {
		protected final int mCode;

		private CodedRunnable(int code) {
			mCode = code;
		}
	}

	/**
	 * Items are matched by identity against the presenter's voice and background sources. A pause
	 * of the voice stops the progress ticker. A playing background gets one seek to mSeekPosition
	 * wrapped by the background length, guarded by mPlayingSeek. A playing voice starts progress
	 * updates, and completion or error of the voice is reported. A broadcast without an action,
	 * player or current item is treated as completion.
	 */
	private static class PlayStateReceiver extends BroadcastReceiver {
		private SoftReference<AdvancedSetupPresenter> reference;

		public PlayStateReceiver(AdvancedSetupPresenter presenter) {
			reference = new SoftReference<>(presenter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			AdvancedSetupPresenter preseneter = reference.get();
			if (preseneter == null) {
				return;
			}
			String action = intent.getAction();
			PlayerService playerService = PlayerServiceHelper.getPlayerService();
			PlayableItem currentItem = playerService != null ? playerService.getCurrentItem() : null;
			if (action != null && playerService != null && currentItem != null) {
				if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
					// Enum.valueOf throws if the playstate extra is missing or not a known state
					// name.
					MusicPlayer.PlayState state = Enum.valueOf(MusicPlayer.PlayState.class,
							intent.getStringExtra("playstate"));
					switch (state) {
						case PAUSED:
							if (currentItem == preseneter.ttsPlayable) {
								preseneter.onPlaybackPaused();
							}
							break;
						case PLAYING:
							if (currentItem == preseneter.bgPlayable) {
								if (preseneter.isPlaying() && !preseneter.mPlayingSeek) {
									playerService.seekTo((int) (preseneter.mSeekPosition
											% preseneter.mBgMPcmDuration));
									LogUtil.d("setup_debug", "seekTo = "
											+ preseneter.mSeekPosition);
									preseneter.mPlayingSeek = true;
								}
							} else if (currentItem == preseneter.ttsPlayable) {
								preseneter.startProgressUpdates();
							}
							break;
						default:
							break;
					}
				} else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
					if (currentItem == preseneter.ttsPlayable) {
						preseneter.onPlaybackCompleted();
					}
				} else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {
					// 强制结束时不处理
				} else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
					if (currentItem == preseneter.ttsPlayable) {
						preseneter.onPlaybackError();
					}
				}
				return;
			}
			preseneter.onPlaybackCompleted();
		}
	}
}
