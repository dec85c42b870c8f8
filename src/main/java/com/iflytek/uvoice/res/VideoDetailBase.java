/*
 * Drives an inline video player in a detail page header. createHeaderView builds and wires the
 * views, and startVideo or startVideoWithLoading creates a VideoPlayer plus a progress task that
 * runs once a second. A delayed message then reaches loadAndPlay, which waits for the surface if
 * needed. Player callbacks and clicks switch the cover, loading view, play button and control bar,
 * while timer tags 1001 (20 s load timeout) and 1002 (5 s control bar hide) come back through
 * onDialogEvent. Lifecycle hooks pause and detach the player, hold a screen wake lock while
 * resumed, and free the player, timer and receiver on destroy or back.
 */
package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.system.NetworkUtil;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.videoplayer.VideoPlayer;
import com.iflytek.uvoice.videoplayer.VideoPlayerListener;
import com.uvoice.peiyinsoftware.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频详情基类
 */
public abstract class VideoDetailBase extends ActivityController implements
		SurfaceHolder.Callback, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, VideoPlayerListener {

	/**
	 * Pauses playback when the screen turns off; the screen-on branch goes to onScreenOn, which
	 * does nothing. It is registered in onContentCreated and removed in releaseResources.
	 */
	private class ScreenReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				stopPlayback();
			}
		}
	}

	/**
	 * 视频播放控件－播放进度条任务
	 * 
	 */
	private class ProgressTask extends TimerTask {
		/**
		 * Runs on the Timer's background thread every 1000 ms, so it only posts an empty message
		 * and leaves view updates to progressHandler. It skips while the bar is pressed so a
		 * user's drag is not overwritten by the playback position.
		 */
		@Override
		public void run() {
			if (videoPlayer == null) {
				return;
			}
			if (videoPlayer.isPlaying() && progressBar != null
					&& !progressBar.isPressed()) {
				progressHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 播放进度条Handler，主要是更新进度和时间
	 */
	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {

		// Shows the remaining time and scales the position to the bar range. Example: max 100,
		// position 30000 ms and duration 120000 ms give 100 * 30000 / 120000 = 25 and the label
		// formatTime(90000) = 01:30.
		@Override
		public void handleMessage(Message msg) {
			// 更新计时器
			if (videoPlayer != null && videoPlayer.isPlaying()
					&& timeText != null) {
				int position = videoPlayer.getCurrentPosition();
				int duration = videoPlayer.getDuration();
				timeText.setText(formatTime(duration - position));
				// Until the player reports a positive duration the bar is left alone, which also
				// avoids dividing by zero. The cached videoDuration is reused by onCompletion and
				// onStopTrackingTouch.
				if (duration > 0) {
					long pos = progressBar.getMax() * position / duration;
					progressBar.setProgress((int) pos);
					videoDuration = duration;
				}
			}
		}
	};

	/** 播放视频布局 */
	private View playLayout;
	/** 播放视频 */
	private SurfaceView surfaceView;
	/** 视频播放布局,包括封面和播放按钮 */
	private View playVideoLayout;
	/** 视频封面 */
	private SimpleDraweeView coverImage;
	/** 播放按钮 */
	private View playVideoArea;
	/** 网络错误提示 */
	private View networkErrorView;
	/** Loading */
	private View loadingView;
	/** 播放控制进度条布局 */
	private View controlLayout;
	/** 播放控制按钮 */
	private ImageView playButton;
	/** 全屏按钮 */
	private ImageView fullScreenButton;
	/** 视频播放进度条 */
	private SeekBar progressBar;
	/** 播放时间 */
	private TextView timeText;
	/** 定时更新 */
	private Timer progressTimer = new Timer();
	/** 任务 */
	private TimerTask progressTask = new ProgressTask();
	/** surfaceHolder */
	private SurfaceHolder surfaceHolder;
	/** 视频播放 */
	private VideoPlayer videoPlayer;
	/** 视频描述布局 */
	private View descLayout;
	/** 内容父布局 */
	private View headerView;
	/** 价格 */
	protected TextView priceText;
	/** 原价 */
	protected TextView sourcePriceText;
	/** 使用数量 */
	protected TextView useTimesText;
	/** 分享按钮 */
	protected View shareView;
	/** 是否全屏 */
	private boolean fullScreen = false;
	/** 是否等待播放 */
	private boolean pendingStart = false;
	/** 拖动后的视频播放位置 */
	private int seekPosition;
	/** 视频时长 */
	private int videoDuration;
	/** 视频宽度 */
	private int videoWidth;
	/** 视频高度 */
	private int videoHeight;
	/** 视频播放屏幕高度 */
	private int playerHeight;
	/** 视频播放屏幕宽度 */
	private int playerWidth;
	/** 屏幕状态接受器 */
	private ScreenReceiver screenReceiver;
	/** 视频Url */
	protected String videoUrl;
	/** surface是否有效 */
	private boolean surfaceReady = false;
	/**
	 * 电源管理器
	 */
	private PowerManager powerManager;
	/** 屏幕唤醒锁 */
	private PowerManager.WakeLock wakeLock;

	public VideoDetailBase(AnimationActivity activity) {
		super(activity);
	}

	/**
	 * 获取屏幕唤醒锁
	 */
	private void onAllUploaded() {
		// Takes a screen-bright wake lock so the display stays on while the page is resumed. It is
		// called from onResumeController and undone by onUploadFailed2 in onPauseController.
		if (activity != null) {
			powerManager = (PowerManager) activity
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = this.powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					"CreateAcitivty");
			// Without reference counting, one release drops the lock however many times acquire
			// ran, so repeated resumes cannot leave it held.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}

	/**
	 * 释放屏幕唤醒锁
	 */
	private void onUploadFailed2() {
		// Acts only when a lock is held, so a second call or a call before any acquire does
		// nothing.
		if (wakeLock != null) {
			wakeLock.release();
			powerManager = null;
			wakeLock = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Surface surface = holder.getSurface();
		if (surface == null) {
			return;
		}
		// On SDK versions below 14 the validity check is skipped and the surface is treated as
		// ready.
		boolean oldCedit = (getSdkVersion() < 14);
		if (!surface.isValid() && !oldCedit) {
			return;
		}
		// Once ready, an existing player is bound to the holder, the control bar is shown and its
		// 5 s hide timer (tag 1002) is cancelled.
		surfaceReady = true;
		if (videoPlayer != null) {
			videoPlayer.setDisplay(holder);
			cancelTimer(1002);
			if (controlLayout != null) {
				controlLayout.setVisibility(View.VISIBLE);
			}
		}

		// Completes a start that loadAndPlay deferred because the surface was missing.
		// pendingStart is cleared first so the start runs once.
		if (pendingStart) {
			pendingStart = false;
			loadAndPlay();
		}

	}

	/**
	 * Returns Build.VERSION.SDK_INT, falling back to 0 if the conversion throws.
	 */
	private int getSdkVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The surface is going away, so a playing video is paused, the play icon is shown and the
		// load timer (tag 1001) is cancelled.
		if (videoPlayer == null) {
			return;
		}
		if (videoPlayer.isPlaying()) {
			videoPlayer.pause();
			showPlayIcon();
			cancelTimer(1001);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// The stored size is used by adjustVideoAspect, the full-screen button and the back key to
		// tell whether a video is wider than tall.
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();

		// 调整播放界面高度
		adjustVideoAspect();

		// 音乐正在播放时不自动播放视频
		PlayerService playerService = PlayerServiceHelper.getPlayerService();
		// If the music service is preparing, opening or playing, the video stays paused with the
		// play icon shown, so the two do not play at once.
		if (playerService != null) {
			MusicPlayer.PlayState playState = playerService.getState();
			if (playState == MusicPlayer.PlayState.PREPARE
					|| playState == MusicPlayer.PlayState.OPENING
					|| playState == MusicPlayer.PlayState.PLAYING) {
				// 已加载完成：停止加载超时，显示播放按钮
				cancelTimer(1001);
				loadingView.setVisibility(View.GONE);
				showPlayIcon();
				return;
			}
		}

		// Otherwise playback starts and message 1504 hides the cover 300 ms later through
		// handleMessage2. The load timeout is cancelled and the control bar's 5 s hide timer is
		// restarted.
		if (videoPlayer != null) {
			// 停止音乐播放
			pauseMusic();
			videoPlayer.start();

			playVideoLayout.setVisibility(View.GONE);// 正在播放中
			playButton.setImageResource(R.drawable.kuring_detail_video_play_pause);

			loadingView.setVisibility(View.GONE);

			// 延迟隐藏封面图
			messageHandler.sendEmptyMessageDelayed(1504, 300);

			cancelTimer(1001);
			cancelTimer(1002);
			startTimer(1002, 5000);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The percent goes straight into secondary progress, so it lines up with the primary
		// progress only when the bar maximum is 100.
		progressBar.setSecondaryProgress(percent);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Picks the message by connectivity: no network shows networkErrorView, otherwise a toast
		// reports a playback error. Either way the controls are shown, loading is hidden and the
		// load timeout is cancelled.
		showPlayIcon();
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			if (networkErrorView != null) {
				networkErrorView.setVisibility(View.VISIBLE);
			}
		} else {// 如果是视频地址错误
			showToastWithTag(R.string.video_play_error,
					"KuRingDetailFragment::2");
		}
		controlLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		cancelTimer(1001);
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the bar to 0 and shows the full cached duration, leaving a ready-to-replay state.
		showPlayIcon();
		controlLayout.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		timeText.setText(formatTime(videoDuration));
	}

	/**
	 * 亮屏
	 */
	private void onScreenOn() {

	}

	/**
	 * 停止播放
	 */
	private void stopPlayback() {
		// Same pause as in surfaceDestroyed, reached when the screen turns off.
		if (videoPlayer == null) {
			return;
		}
		if (videoPlayer.isPlaying()) {
			videoPlayer.pause();
			showPlayIcon();
			cancelTimer(1001);
		}
	}

	/**
	 * 注册息屏和亮屏接受器
	 */
	private void registerScreenReceiver() {
		// The null check prevents a second registration, and the kept instance lets
		// unregisterScreenReceiver remove exactly this receiver.
		if (screenReceiver == null) {
			screenReceiver = new ScreenReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			activity.registerReceiver(screenReceiver, filter);
		}
	}

	/**
	 * 解除息屏和亮屏接受器
	 */
	private void unregisterScreenReceiver() {
		// Nulling the field after unregistering makes repeated calls do nothing instead of
		// unregistering twice.
		if (screenReceiver != null) {
			activity.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	@Override
	protected void onContentCreated() {
		super.onContentCreated();
		// 注册息屏和亮屏接受器
		registerScreenReceiver();
	};

	@Override
	public void onResumeController() {
		super.onResumeController();
		// Re-attaches this controller as listener only when onPauseController removed it, then
		// takes the wake lock.
		if (videoPlayer != null && videoPlayer.getListener() == null) {
			videoPlayer.setListener(this);
		}
		onAllUploaded();
	}

	@Override
	public void onPauseController() {
		super.onPauseController();
		// The listener removed here is restored by onResumeController.
		if (videoPlayer != null) {
			cancelTimer(1001);
			videoPlayer.pause();
			videoPlayer.setListener(null);
		}
		showPlayIcon();
		if (loadingView != null) {
			controlLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
		// Releases the wake lock taken in onResumeController.
		onUploadFailed2();
	}

	@Override
	public void onDestroyController() {
		super.onDestroyController();
		releaseResources();
	}

	/**
	 * 释放所有资源
	 */
	private void releaseResources() {
		// 停止正在播放的音乐
		pauseMusic();
		// releaseResources can run twice, from onBackPressed and from onDestroyController. The
		// null checks here and in releasePlayer make the second pass skip the receiver, timer and
		// player.
		unregisterScreenReceiver();
		if (surfaceView != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				surfaceView.getHolder().getSurface().release();
			}
		}
		releasePlayer();
	}

	/**
	 * 释放播放器
	 */
	public void releasePlayer() {
		// Timer and task are nulled after cancel, and startVideo and startVideoWithLoading create
		// fresh ones. A cancelled Timer cannot schedule again, and a TimerTask can be scheduled
		// only once.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		if (videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}
	}

	/**
	 * 创建头部视图
	 */
	public View createHeaderView(LayoutInflater inflater) {
		// Must run before playback calls, because the view fields used without null checks in
		// showPlayIcon, onCompletion and others are assigned here.
		headerView = inflater.inflate(R.layout.video_play_header_layout, null);
		// 播放视频布局
		playLayout = headerView.findViewById(R.id.play_layout);
		// 播放布局
		surfaceView = (SurfaceView) headerView.findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		// Registering this callback is what sets surfaceReady through surfaceCreated, and
		// loadAndPlay waits for that flag.
		surfaceHolder.addCallback(this);

		surfaceView.setOnClickListener(this);
		surfaceView
				.setBackgroundResource(R.drawable.transparent_background);
		// 播放视频布局的子布局－包括封面图片和播放按钮
		playVideoLayout = headerView.findViewById(R.id.play_video_layout);
		// 播放按钮区域
		playVideoArea = headerView.findViewById(R.id.play_video);
		playVideoArea.setOnClickListener(this);
		networkErrorView = headerView.findViewById(R.id.network_error_tip);
		// 播放loading
		loadingView = headerView.findViewById(R.id.loading);
		// 播放控制布局
		controlLayout = headerView
				.findViewById(R.id.video_control_progress_layout);
		// 播放按钮
		playButton = (ImageView) headerView.findViewById(R.id.play);
		playButton.setOnClickListener(this);
		// 全屏按钮
		fullScreenButton = (ImageView) headerView.findViewById(R.id.full_screen);
		fullScreenButton.setOnClickListener(this);
		// 视频播放进度条
		progressBar = (SeekBar) headerView.findViewById(R.id.progress);
		progressBar.setOnSeekBarChangeListener(this);
		// 播放剩余时间
		timeText = (TextView) headerView.findViewById(R.id.time_tv);
		// 大图视频封面
		coverImage = (SimpleDraweeView) headerView.findViewById(R.id.video_pic);
		// 获取播放器宽度
		playerWidth = ScreenUtils.getScreenWidth(activity);
		// 播放器高度为宽度的5/9
		playerHeight = playerWidth * 5 / 9;
		// 根据播放器宽高重新设置播放布局大小
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
		// Example: a 1080 px wide screen gives playerHeight 1080 * 5 / 9 = 600. setFullScreen
		// restores these sizes when leaving full screen.
		lp.width = playerWidth;
		lp.height = playerHeight;
		playLayout.setLayoutParams(lp);

		descLayout = headerView.findViewById(R.id.desc_layout);

		priceText = (TextView) headerView.findViewById(R.id.price);
		sourcePriceText = (TextView) headerView
				.findViewById(R.id.tv_souce_price);
		// 原价显示删除线
		sourcePriceText.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// 分享
		shareView = headerView.findViewById(R.id.share);
		useTimesText = (TextView) headerView.findViewById(R.id.usetimes);
		shareView.setOnClickListener(this);
		return headerView;
	}

	/**
	 * 设置视频地址并延迟开始播放
	 * 
	 * @param url
	 *            视频链接
	 * @return 地址是否有效且与当前不同
	 */
	public boolean startVideo(final String url) {
		// Returns false and changes nothing for an empty URL or for the URL already set. Otherwise
		// it creates a new player, restarts the progress task at once and every 1000 ms, and sends
		// message 1503, which reaches loadAndPlay after 500 ms.
		if (!StringUtils.isEmpty(url)) {
			if (videoUrl == null || !videoUrl.equals(url)) {
				videoUrl = url;
				// 初始化player
				videoPlayer = new VideoPlayer();
				videoPlayer.setListener(this);
				// The earlier timer and task are cancelled before new ones are made, so a single
				// progress task runs.
				if (progressTimer != null) {
					progressTimer.cancel();
				}
				if (progressTask != null) {
					progressTask.cancel();
				}
				progressTask = new ProgressTask();
				progressTimer = new Timer();
				progressTimer.schedule(progressTask, 0, 1000);
				// 加载并播放
				messageHandler.sendEmptyMessageDelayed(1503, 500);
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置视频地址
	 * 
	 * @param withLoading
	 *            是否延迟开始播放
	 * @return 地址是否有效且与当前不同
	 */
	public boolean startVideoWithLoading(final String url, boolean withLoading) {
		// Same set-up as startVideo, but message 1503 is sent only when withLoading is true;
		// otherwise loading is left to later calls such as togglePlayPause.
		if (!StringUtils.isEmpty(url)) {
			if (videoUrl == null || !videoUrl.equals(url)) {
				videoUrl = url;
				// 初始化player
				videoPlayer = new VideoPlayer();
				videoPlayer.setListener(this);
				if (progressTimer != null) {
					progressTimer.cancel();
				}
				if (progressTask != null) {
					progressTask.cancel();
				}
				progressTask = new ProgressTask();
				progressTimer = new Timer();
				progressTimer.schedule(progressTask, 0, 1000);
				if (withLoading) {
					messageHandler.sendEmptyMessageDelayed(1503, 500);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏描述布局
	 */
	protected void hideDescLayout() {
		descLayout.setVisibility(View.GONE);
	}

	/**
	 * 加载封面
	 * 
	 * @param imageUrl
	 *            图片的URL地址
	 */
	public void loadCover(final String imageUrl) {
		// Empty URLs are ignored, leaving the current cover in place.
		if (StringUtils.isNotEmpty(imageUrl)) {
			FrescoCacheUtil.loadImage((DraweeView)coverImage, imageUrl);
		}
	}

	/**
	 * 直接设置视频封面
	 */
	public void setCoverBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			coverImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * 格式化时间（毫秒数－－＞标准文本时间）
	 */
	public static String formatTime(int time) {
		String ret;
		// Zero maps to an empty label.
		if (time == 0) {
			ret = "";
		} else {
			// Seconds are rounded to the nearest whole one. Example: 125400 ms is 2 min and 5.4 s,
			// printed as 02:05.
			float timeFloat = time / 1000f;
			int min = (int) (timeFloat / 60f);
			float secf = (float) (timeFloat % 60f);
			int sec;
			if (secf % 1 < 0.5) {
				sec = (int) secf;
			} else {
				sec = (int) secf + 1;
			}
			// A nonzero time under half a second shows 00:01, and rounding up to 60 carries into
			// minutes, so 59600 ms becomes 01:00.
			if (sec == 0 && min == 0) {
				sec = 1;
			} else if (sec == 60) {
				min += 1;
				sec = 0;
			}
			String minStr = String.valueOf(min);
			if (min < 10) {
				minStr = "0" + min;
			}
			String secStr = String.valueOf(sec);
			if (sec < 10 && secStr.length() == 1) {
				secStr = "0" + sec;
			}
			ret = minStr + ":" + secStr;
		}
		return ret;
	}

	@Override
	protected void handleMessage2(Message msg) {
		// 1503 comes from startVideo or startVideoWithLoading after 500 ms; 1504 comes from
		// onPrepared after 300 ms.
		switch (msg.what) {
		case 1503:// 加载并播放视频
			loadAndPlay();
			break;
		case 1504:// 隐藏封面
			coverImage.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 加载并播放视频
	 */
	private void loadAndPlay() {
		try {
			// Without a surface the start is deferred through pendingStart and resumed by
			// surfaceCreated.
			if (!surfaceReady) {
				pendingStart = true;
				return;
			}

			// Sets the data source, shows loading and arms the 20 s timeout (tag 1001) before
			// binding the display. onPrepared or onError later cancels that timeout.
			if (videoPlayer != null) {
				videoPlayer.setDataSource(videoUrl);
				if (playVideoLayout != null) {
					loadingView.setVisibility(View.VISIBLE);
					playVideoLayout.setVisibility(View.GONE);
				}
				startTimer(1001, 20000);

				videoPlayer.setDisplay(surfaceHolder);
			}
		} catch (Exception e) {
			// Any exception in this block ends in an error toast instead of propagating.
			e.printStackTrace();
			showToastRes(R.string.video_play_error);
		}
	}

	@Override
	public void onClick(View v) {
		if (playButton == v || playVideoArea == v) {// 播放或停止
			togglePlayPause();
		} else if (v == fullScreenButton) {// 全屏
			// Both sizes stay 0 until onPrepared runs, so full screen is refused before the video
			// is prepared.
			if (videoWidth == 0 && videoHeight == 0) {
				Toast.makeText(activity.getApplicationContext(), "",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Videos wider than tall rotate the activity and leave the resize to
			// onOrientationChanged; other videos switch the layout in place.
			if (videoWidth > videoHeight) {
				if (fullScreen) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
				setFullScreen(!fullScreen);
			}
		} else if (v == surfaceView) {// 控制面板显示和隐藏开关
			// Tapping the video toggles the control bar, and showing it restarts the 5 s hide
			// timer (tag 1002).
			if (controlLayout.getVisibility() == View.VISIBLE) {
				controlLayout.setVisibility(View.GONE);
			} else {
				controlLayout.setVisibility(View.VISIBLE);
				cancelTimer(1002);
				startTimer(1002, 5000);
			}
		} else if (v == shareView) {
			onShareClick();
		}
	}

	public void onShareClick() {

	}

	/**
	 * 播放或停止。
	 */
	public void togglePlayPause() {

		// With no player, the subclass decides what happens through onPlayerMissing.
		if (videoPlayer == null) {
			onPlayerMissing();
			return;
		}
		// 停止音乐播放
		pauseMusic();
		// State numbers come from VideoPlayer; any state not listed below gets no action beyond
		// pauseMusic.
		int state = videoPlayer.getState();
		/***
         * 停止状态 --> 播放中
         */
        if (state == 8
				|| state == 1
				|| state == 6) {
			// States 8, 1 and 6 reload from videoUrl and arm the 20 s timeout, so playback
			// continues through onPrepared.
			videoPlayer.setDataSource(videoUrl);
			if (playVideoLayout != null) {
				loadingView.setVisibility(View.VISIBLE);
				playVideoLayout.setVisibility(View.GONE);
			}
			startTimer(1001, 20000);
			onPlaybackStarted();
        /***
         * 播放中 --> 暂停
         */
        } else if (state == 4) {
			videoPlayer.pause();
			showPlayIcon();
			onPlaybackPaused();
        /***
         * 暂停中 --> 播放中
         */
        } else if (state == 5
				|| state == 7
				|| state == 3) {
			// States 5, 7 and 3 resume without reloading and restart the 5 s control bar hide
			// timer.
			videoPlayer.start();
			if (playVideoLayout != null) {
				playButton.setImageResource(R.drawable.kuring_detail_video_play_pause);
				playVideoLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
			cancelTimer(1002);
			startTimer(1002, 5000);
			onPlaybackStarted();
        /***
         * 加载中，显示loading。
         */
        } else if (state == 2) {
			// State 2 only shows the loading view.
			if (playVideoLayout != null) {
				loadingView.setVisibility(View.VISIBLE);
				playVideoLayout.setVisibility(View.GONE);
			}
		}
	}

	public void onPlaybackStarted() {

	}

	public void onPlaybackPaused() {

	}

	public abstract void onPlayerMissing();

	/**
	 * Returns 0 when no player exists.
	 */
	protected int getPlayState() {
		if (videoPlayer != null) {
			return videoPlayer.getState();
		}
		return 0;
	}

	/**
	 * 暂停播放，加载中则隐藏loading。
	 */
	protected void stopOrHideLoading() {
		// Only states 4 and 2 are handled: 4 pauses and 2 hides loading, and both show the play
		// icon.
		if (videoPlayer != null) {
			int state = videoPlayer.getState();
			if (state == 4) {
				videoPlayer.pause();
				showPlayIcon();
			} else if (state == 2) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				showPlayIcon();
			}
		}
	}

	/**
	 * 显示播放图标
	 */
	private void showPlayIcon() {
		// Uses the views without null checks, so createHeaderView must have run first.
		playButton.setImageResource(R.drawable.kuring_detail_video_play_start);
		playVideoLayout.setVisibility(View.VISIBLE);
		networkErrorView.setVisibility(View.GONE);
	}

	/**
	 * 停止播放音乐
	 */
	protected final void pauseMusic() {
		// Does nothing when the music service is not running.
		PlayerService playerService = PlayerServiceHelper.getPlayerService();
		if (playerService == null) {// 音乐服务未启动
			return;
		}
		playerService.isPlayingNow();
	}

	/**
	 * 计时器回调：1001为加载超时，1002为隐藏控制栏
	 */
	@Override
	public void onDialogEvent(DialogCallback callback, int tag) {
		// Tag 1001 resets the player, brings back the cover and play button, hides loading and the
		// network tip, and shows a timeout toast. Tag 1002 hides the control bar.
		if (tag == 1001) {
			if (videoPlayer != null) {
				videoPlayer.reset();
				if (playVideoLayout != null) {
					controlLayout.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					playVideoLayout.setVisibility(View.VISIBLE);
					networkErrorView.setVisibility(View.GONE);
				}
				showToastWithTag(R.string.video_play_timeout,
						"KuRingDetailFragment::9");
			}
		} else if (tag == 1002) {
			if (controlLayout != null) {
				controlLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The seek target is computed during the drag but applied only in onStopTrackingTouch, and
		// only in states 5, 4 and 7. Example: duration 120000 ms and progress 50 of max 100 give
		// 60000 ms.
		if (videoPlayer != null) {
			int state = videoPlayer.getState();
			if (state == 5
					|| state == 4
					|| state == 7) {
				seekPosition = videoPlayer.getDuration() * progress
						/ seekBar.getMax();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks to the position saved by onProgressChanged under the same state check. The time
		// label shows the remaining time from the cached videoDuration.
		if (videoPlayer != null) {
			int state = videoPlayer.getState();
			if (state == 5
					|| state == 4
					|| state == 7) {
				videoPlayer.seekTo(seekPosition);
				if (timeText != null) {
					timeText.setText(formatTime(videoDuration
							- videoPlayer.getCurrentPosition()));
				}
			}
		}
	}

	/**
	 * 旋转屏幕
	 */
	public void onOrientationChanged(Configuration config) {
		// Ignored until createHeaderView has created the surface view. Landscape means full
		// screen, and any other orientation restores the inline size.
		if (surfaceView == null) {
			return;
		}
		setFullScreen(config.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * 设置全屏和非全屏
	 */
	private void setFullScreen(boolean fullScreen) {
		// Full screen sizes the player to the whole screen and sets FLAG_FULLSCREEN and
		// FLAG_LAYOUT_NO_LIMITS. Leaving it restores playerWidth and playerHeight and clears both
		// flags.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
		if (fullScreen) {
			lp.width = ScreenUtils.getScreenWidth(activity);
			lp.height = ScreenUtils.getScreenHeight(activity);
			this.fullScreen = true;
			if (fullScreenButton != null) {
				fullScreenButton.setImageResource(R.drawable.btn_exit_full_screen);
			}

			// 设置全屏
			final WindowManager.LayoutParams windowLp = activity.getWindow()
					.getAttributes();
			windowLp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(windowLp);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			lp.width = playerWidth;
			lp.height = playerHeight;
			this.fullScreen = false;
			if (fullScreenButton != null) {
				fullScreenButton.setImageResource(R.drawable.btn_kuring_detail_full_screen);
			}
			// 取消全屏设置
			final WindowManager.LayoutParams windowLp = activity.getWindow()
					.getAttributes();
			windowLp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(windowLp);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		// With the new size set, the surface aspect is recomputed, and the title bar is hidden in
		// full screen and shown otherwise.
		playLayout.setLayoutParams(lp);
		adjustVideoAspect();
		setTitleBarVisible(!this.fullScreen);
	}

	/**
	 * 设置标题栏是否显示。
	 */
	private void setTitleBarVisible(boolean visible) {

		// titleLayout is used without a check, while the two create button views are optional and
		// null-checked.
		if (activity instanceof Activity) {
			View decor = activity.getWindow().getDecorView();
			View titleLayout = decor.findViewById(R.id.mp_title_layout);
			View createBtnLayout = decor.findViewById(R.id.create_btn_layout);
			View createBtn = decor.findViewById(R.id.create_btn);

			if (visible) {
				titleLayout.setVisibility(View.VISIBLE);
				if (createBtnLayout != null) {
					createBtnLayout.setVisibility(View.VISIBLE);
				}
				if (createBtn != null) {
					createBtn.setVisibility(View.VISIBLE);
				}

			} else {
				titleLayout.setVisibility(View.GONE);
				if (createBtnLayout != null) {
					createBtnLayout.setVisibility(View.GONE);
				}
				if (createBtn != null) {
					createBtn.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Back in full screen exits full screen instead of leaving the page. Videos not wider than
		// tall shrink in place, wider ones go back to portrait as in onClick, and the key is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && fullScreen) {
			if (videoWidth <= videoHeight) {
				setFullScreen(false);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			return true;
		}
		return super.handleKeyDown(keyCode, event);
	}

	@Override
	protected boolean onBackPressed() {
		// Resources are freed before the default back handling runs.
		releaseResources();
		return super.onBackPressed();
	}

	/**
	 * 获取视频时长。
	 */
	public int getVideoDuration() {
		// Returns 0 when no player exists.
		if (videoPlayer != null) {
			return videoPlayer.getDuration();
		}
		return 0;
	}

	/**
	 * 调整播放界面纵横比。
	 */
	private void adjustVideoAspect() {
		// Height 0 means no prepared video, so nothing changes. Otherwise the surface width keeps
		// the video ratio at the target height: a 1280x720 video inline at playerHeight 600 gives
		// 600 * 1280 / 720 = 1066.
		if (videoHeight > 0) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			if (fullScreen) {
				lp.height = ScreenUtils.getScreenHeight(activity);
				lp.width = (lp.height * videoWidth) / videoHeight;
			} else {
				lp.height = playerHeight;
				lp.width = ((lp.height) * videoWidth) / videoHeight;
			}
		}
	}

}
