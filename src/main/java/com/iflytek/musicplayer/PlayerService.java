/*
 * Android service that owns playback: it holds the current item, forwards controls to a
 * PlayerDispatcher, and receives that player's PlayerListener callbacks, which it turns into local
 * broadcasts. Alongside the main item, playUrl makes a second MediaPlayer loop pendingUrl, and its
 * start, pause and stop follow the main playback events. Telephony events pause or stop playback
 * during a call, and pendingAction restores it afterwards. A 60-second idle timer stops the
 * service when nothing is playing and no client is bound.
 */
package com.iflytek.musicplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;

import java.io.IOException;

public class PlayerService extends Service implements PlayerListener {
	private LocalBinder binder = new LocalBinder();
	private PlayerDispatcher playbackController = null;
	private int volume = 0;
	private int startId = -1;
	private int sdkVersion;
	/**
	 * Set by togglePlayback while OPENING or by the call logic; onStarted consumes it by pausing
	 * right after start, and onStopped clears it.
	 */
	private boolean pendingResume = false;
	private boolean clientBound = false;
	private boolean stopRequested = false;
	private boolean inCall = false;
	private PowerManager.WakeLock wakeLock = null;
	private CallStateListener callStateListener;
	private PlayableItem currentItem = null;
	private boolean busy = false;
	private MediaPlayer loopPlayer;
	private float volumeScale;
	private String pendingUrl;
	private boolean autoPlay;

	@Override
	public void onCreate() {
		super.onCreate();
		sdkVersion = Build.VERSION.SDK_INT;
		// Runs before the dispatcher is built, since any MusicPlayer constructed later reads this
		// stored context.
		MusicPlayer.init(this);
		playbackController = new PlayerDispatcher(true);
		playbackController.init(this);
		setListener(this);
		SharedPreferences sp = getSharedPreferences("com.iflytek.somusicbeta", 0);
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// -1 means no volume was saved, so the system volume is left as it is.
		int value = sp.getInt("volume", -1);
		if (value >= 0) {
			setVolume(value);
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
				.getName());
		// Not reference counted, so the single release in onDestroy drops the lock however many
		// timed acquires onCompletion2 has made.
		wakeLock.setReferenceCounted(false);
		registerReceivers();
		Message msg = sleepHandler.obtainMessage();
		// Starts the idle timer; if no client binds and nothing plays within 60 s, sleepHandler
		// stops the service.
		sleepHandler.sendMessageDelayed(msg, 60000L);
		callStateListener = new CallStateListener();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		loopPlayer = new MediaPlayer();
		loopPlayer.setLooping(true);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		this.startId = startId;
		resetSleepTimer();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A bound client cancels any pending idle stop.
		sleepHandler.removeCallbacksAndMessages(null);
		clientBound = true;
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		sleepHandler.removeCallbacksAndMessages(null);
		clientBound = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		clientBound = false;
		// Stops right away when idle; returning true makes the system call onRebind for later
		// binds.
		if (getState() == PlayState.READY && !stopRequested) {
			stopService();
			return true;
		}
		return true;
	}

	@Override
	public void onDestroy() {

		loopPlayer.release();
		loopPlayer = null;
		if (getState() == PlayState.PLAYING || getState() == PlayState.OPENING) {
			Log.i("somusic", "stop service when is playing");
		}
		if (callStateListener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// LISTEN_NONE detaches the call listener before playback is torn down.
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			callStateListener = null;
		}
		// Clears the item and stops playback before the wake lock and receivers go away.
		stopAndClear();
		wakeLock.release();
		unregisterReceivers();
		super.onDestroy();
	}

	public class LocalBinder extends Binder {
		/**
		 * Hands in-process clients the service instance itself.
		 */
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	public PlayableItem getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(PlayableItem item) {
		// The previous item is closed before it is replaced; a close failure is only logged.
		if (currentItem != null) {
			try {
				currentItem.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		currentItem = item;
		broadcast("com.iflytek.somusicbeta.playstatechanged");
	}

	private final BroadcastReceiver mediaEjectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("Service\u951f\u77eb\u7889\u62f7\u951f\u65a4\u62f7action\u951f\u65a4\u62f7  " + intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
				if (eventListener != null) {
					eventListener.onMediaEject();
				}
				// stopAndClear runs only when the current item is seekable.
				if (currentItem != null && currentItem.isSeekable()) {
					stopAndClear();
				}
			}
		}
	};

	private final BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				// Reads the system setting rather than the intent extras, and notifies only when
				// the mode turns on.
				boolean enable = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) != 0;
				if (enable && eventListener != null) {
					eventListener.onAirplaneMode();
				}
			}
		}
	};

	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file URI, so the filter needs the file scheme to match them.
		intentFilter.addDataScheme("file");
		this.registerReceiver(mediaEjectReceiver, intentFilter);

		intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		this.registerReceiver(airplaneReceiver, intentFilter);
	}

	private void unregisterReceivers() {
		unregisterReceiver(mediaEjectReceiver);
		unregisterReceiver(airplaneReceiver);
	}

	public void setListener(PlayerListener listener) {
		playbackController.setListener(listener);
	}

	public PlayState getState() {
		return playbackController.getState();
	}

	public boolean isActive() {
		return getState() == PlayState.PLAYING
				|| getState() == PlayState.PAUSED;
	}

	public int getDuration() {
		// Outside PLAYING and PAUSED this reports 0 without asking the dispatcher.
		if (isActive()) {
			return playbackController.getDuration();
		}
		return 0;
	}

	public int getPosition() {
		if (isActive()) {
			return playbackController.getPosition();
		}
		return 0;
	}

	public void stopPlayback() {
		synchronized (this) {
			playbackController.stop();
		}
	}

	public void togglePlayback(boolean autoNext) {
		synchronized (this) {
			// OPENING with autoNext flips pendingResume, so onStarted pauses right after start.
			// PLAYING pauses through isPlayingNow, PAUSED resumes, and READY replays currentItem,
			// which play ignores when it is null.
			switch (getState()) {
			case OPENING:
				if (autoNext) {
					pendingResume = !pendingResume;
				}
				break;
			case PLAYING:
				isPlayingNow();
				break;
			case PAUSED:
				resumePlayback();
				break;
			case READY:
				play(currentItem);
				break;
			default:
			}
		}
	}

	public void setVolume(final int value) {

		// Equal values are skipped. Otherwise a background thread sets the stream volume with no
		// UI flags, updates the cache and persists it; for example, setVolume(7) when volume is 5
		// stores 7.
		if (value != volume) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, value, 0);
					volume = value;
					saveVolume();
				}
			});
			thread.start();
		}
	}

	public int getVolume() {
		return volume;
	}

	public void play(PlayableItem item) {
		// Stops before taking the lock, so playback stops even when the guard below rejects the
		// item.
		playbackController.stop();
		synchronized (this) {
			if (busy || inCall || item == null) {
				return;
			}
			setCurrentItem(item);
			playbackController.play(item);
		}
		// Cleared on every play; playUrl sets it back to true after calling play, so the order
		// there matters.
		autoPlay = false;
	}

	public void playUrl(PlayableItem item, String url, float scale) {
		play(item);
		autoPlay = true;
		pendingUrl = url;
		// Normalizes the value to a 0-1 gain: 50 gives 0.5, 0.3 stays 0.3, and 1, 0, negative
		// values or values above 100 give 1.
		if (scale > 1 && scale <= 100) {
			volumeScale = scale / 100f;
		} else if (scale > 0 && scale < 1) {
			volumeScale = scale;
		} else {
			volumeScale = 1;
		}
	}

	public void seekTo(int msec) {
		if (playbackController != null) {
			playbackController.seekTo(msec);
		}
	}

	public void setSeekOption(int seekOption) {
		if (playbackController != null) {
			playbackController.setVolume(seekOption);
		}
	}

	public boolean isPlayingNow() {
		// Pauses through the dispatcher and returns its result.
		return playbackController.pause();
	}

	public boolean resumePlayback() {
		// Refuses while a call is active; resumeAfterCall resumes the dispatcher directly once
		// inCall has been cleared.
		if (busy || inCall) {
			return false;
		}
		return playbackController.resume();
	}

	public void stopAndClear() {
		// Also restarts the idle timer, so the service can stop 60 s after playback is cleared.
		currentItem = null;
		playbackController.stop();
		resetSleepTimer();
	}

	public interface MediaEventListener {

		void onMediaEject();

		void onAirplaneMode();
	}

	private MediaEventListener eventListener;

	private void saveVolume() {
		getSharedPreferences("com.iflytek.somusicbeta", 0).edit()
				.putInt("volume", getVolume()).commit();
	}

	private void stopService() {
		Log.e("PlayerService", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u505c\u6b62\u951f\u7686\u7877\u62f7");
		stopSelf(startId);
	}

	private void broadcast(String action) {
		Intent intent = new Intent(action);
		// Only the state-change action carries the playstate extra, which holds the enum
		// constant's name.
		if (action.equals("com.iflytek.somusicbeta.playstatechanged")) {
			intent.putExtra("playstate", getState().toString());
		}

		// Local broadcasts stay within this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void broadcastError(int error) {
		Intent intent = new Intent("com.iflytek.somusicbeta.playbackerror");
		intent.putExtra("playerrorcode", error);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void resetSleepTimer() {
		sleepHandler.removeCallbacksAndMessages(null);
		Message msg = sleepHandler.obtainMessage();
		sleepHandler.sendMessageDelayed(msg, 60000L);
	}

	// Stops the idle service once the sleep delay has passed
	private Handler sleepHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// READY and PREPARE count as idle; any other state keeps the service alive.
			if ((getState() == PlayState.READY || getState() == PlayState.PREPARE)
					&& !stopRequested && !clientBound) {
				stopService();
			}
		}
	};

	@Override
	public void onBuffering(int percent) {
		Intent intent = new Intent("com.iflytek.somusicbeta.buffering");
		intent.putExtra("buffervalue", percent);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}



	@Override
	public void onError3(int errorCode) {
		switch (errorCode) {
		case 8:
			break;
		case 10:
			break;
		default:
			break;
		}
		// Every code, including 8 and 10, is forwarded unchanged as the playerrorcode extra.
		broadcastError(errorCode);

	}



	@Override
	public void onStreamEnd() {
		broadcast("com.iflytek.somusicbeta.streamdata_end");
	}

	@Override
	public void onCompletion2() {
		// Holds the CPU awake for 10 s after completion; the loop player stops together with the
		// main item.
		wakeLock.acquire(10000);
		broadcast("com.iflytek.somusicbeta.playbackcomplete");
		if (loopPlayer.isPlaying()) {
			loopPlayer.stop();
		}
	}


	@Override
	public void onPaused() {
		if(loopPlayer.isPlaying()){
			loopPlayer.pause();
		}
		broadcast("com.iflytek.somusicbeta.playstatechanged");
	}

	@Override
	public void onPrepared2() {
		broadcast("com.iflytek.somusicbeta.playbackprepare");
		
	}

	@Override
	public void onResumed() {
		// The loop player restarts only in playUrl mode.
		if(autoPlay){
			loopPlayer.start();
		}
		broadcast("com.iflytek.somusicbeta.playstatechanged");
	}



	@Override
	public void onStopped(boolean gotoSleep) {
		if(loopPlayer.isPlaying()){
			// Looping is turned off before stopping. A true gotoSleep also drops the current item,
			// and any pending pause request is discarded.
			loopPlayer.setLooping(false);
			loopPlayer.stop();
		}
		
		if (gotoSleep) {
			currentItem = null;
		}
		broadcast("com.iflytek.somusicbeta.playstatechanged");
		pendingResume = false;
	}

	@Override
	public void onStarted() {
		if(autoPlay){
			// In playUrl mode, loads pendingUrl into the loop player, prepares it synchronously on
			// this thread, then loops it at volumeScale; any failure is only logged and main
			// playback continues.
			try{
			loopPlayer.reset();
			loopPlayer.setDataSource(pendingUrl);
			loopPlayer.prepare();
			loopPlayer.setLooping(true);
			loopPlayer.start();
			loopPlayer.setVolume(volumeScale, volumeScale);
			}catch(Exception e){
				Log.e(getClass().getSimpleName(), "onStarted: ", e);
			}
		}
		broadcast("com.iflytek.somusicbeta.playstatechanged");
		// A toggle that arrived while OPENING takes effect here by pausing right after start.
		if (pendingResume) {
			pendingResume = false;
			isPlayingNow();
		}
	}

	@Override
	public void onOpening() {
		broadcast("com.iflytek.somusicbeta.playstatechanged");
	}

	@Override
	public void onPlayingIndex(int value) {
		Intent intent = new Intent("com.iflytek.somusicbeta.streamdata_playingindex");
		intent.putExtra("playing_index", value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onForceComplete() {
		Intent intent = new Intent("com.iflytek.somusicbeta.forcemusiccomplete");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private int callState = TelephonyManager.CALL_STATE_IDLE;

	private class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Repeated reports of the same state are ignored.
			if (state == callState) {
				return;
			}
			callState = state;
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				onCallStarted();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				onCallEnded();
				break;
			default:
				break;
			}
		}
	}

	private void onCallStarted() {
		inCall = true;
		pauseForCall();
	}

	private void onCallEnded() {
		inCall = false;
		resumeAfterCall();
	}

	/**
	 * -1 or 0 means nothing to restore; 1 means reopen the item; 2 means resume after a pause; 3
	 * means the dispatcher reported finished when the call began.
	 */
	private int pendingAction = 0;

	public void pauseForCall() {
		// A pending action is kept across the states of one call: RINGING sets 2 and pauses,
		// OFFHOOK then returns here, and IDLE resumes.
		if (pendingAction > 0) {
			return;
		}
		pendingAction = -1;

		if (playbackController.isFinished()) {
			pendingAction = 3;
			pendingResume = true;
			return;
		}

		// PAUSED, READY and other states leave -1, so nothing is resumed after the call.
		switch (getState()) {
		case PLAYING:
			pendingAction = 2;
			playbackController.pause();
			break;
		case OPENING:
		case PREPARE:
			playbackController.stop();
			pendingAction = 1;
			break;
		default:
		}
	}

	public void resumeAfterCall() {
		if (inCall) {
			return;
		}
		if (pendingAction <= 0) {
			return;
		}
		switch (pendingAction) {
		case 1:
			playbackController.play(currentItem);
			break;
		case 2:
			playbackController.resume();
			break;
		case 3:
			// If still finished, it returns without resetting, so 3 stays pending. Otherwise a set
			// pendingResume is only cleared, and resume runs only when pendingResume is already
			// false.
			if (playbackController.isFinished()) {
				return;
			}
			if (pendingResume) {
				pendingResume = false;
			} else {
				playbackController.resume();
			}
			break;
		}
		// Marks the action done, so a later call starts fresh.
		pendingAction = -1;
	}

}
