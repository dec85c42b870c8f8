/*
 * Plays a local TTS item with two MusicPlayer instances: the primary plays the item's URL, and the
 * secondary plays its play URL when that is non-empty. With a secondary source, play() opens the
 * secondary first, and the shared Handler opens the primary after the item's start offset plus
 * five seconds. When the primary completes, a second delayed message reports completion and stops
 * the secondary after the item's end offset. Each player reports through its own inner listener
 * class, which forwards selected events to the single upper-layer listener.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.util.StringUtils;

/** 
 * 类说明 带缓存的媒体播放器
 */
public class LocalTtsPlayer extends AbstractPlayer {
	/**
	 * Plays currentItem.getUrl(); its position, duration and completion stand for the item's
	 * playback.
	 */
	private MusicPlayer primaryPlayer;
	/**
	 * Plays getPlayUrl() alongside the primary and is reopened by its listener while the primary
	 * still plays.
	 */
	private MusicPlayer secondaryPlayer;
	private MusicPlayer.PlayerListener listener; // 通知上层的MusicPlayerListener接口
	private Context context;
	private LocalTtsItem currentItem = null;

	/**
	 * Both messages read currentItem when they fire, so they act on whichever item is current at
	 * delivery, not the one that posted them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 本地音源准备就绪
				primaryPlayer.open(currentItem.getUrl());
				break;
			case 2:// 播放结束
				if (listener != null) { // 添加一个接口，通知上层应用
					listener.onCompletion2();
				}
				stopMusicPlayer();
				break;
			}
		}
	};

	/**
	 * Only TypeLOCALTTS is accepted; a null type returns false instead of reaching the switch.
	 */
	@Override
	public boolean supportsType(PlayerType type) {
		if (type != null)
			switch (type) {
			case TypeLOCALTTS:
				return true;
			default:
				return false;
			}
		return false;
	}

	/**
	 * Creates each player only if it is absent, so repeated init calls keep the existing players.
	 */
	@Override
	public void init(Context context) {
		this.context = context;
		if (primaryPlayer == null) {
			primaryPlayer = createPlayer(new PrimaryPlayerListener());
		}
		if (secondaryPlayer == null) {
			secondaryPlayer = createPlayer(new SecondaryPlayerListener());
		}
	}

	/**
	 * 创建一个媒体播放器
	 * @param playerListener 该播放器的回调函数
	 * @return 返回该媒体播放器
	 */
	private MusicPlayer createPlayer(MusicPlayer.PlayerListener playerListener) {
		MusicPlayer playerTmp = new MusicPlayer();
		playerTmp.setListener(playerListener);
		return playerTmp;
	}

	@Override
	public void release() {
		// Pending messages are removed before the players are nulled so a delayed open cannot
		// reach a released primary.
		handler.removeCallbacksAndMessages(null);
		if (primaryPlayer != null) {
			primaryPlayer.stop(true);
			primaryPlayer.destroy();
			primaryPlayer = null;
		}
		if (secondaryPlayer != null) {
			secondaryPlayer.stop(true);
			secondaryPlayer.destroy();
			secondaryPlayer = null;
		}
	}

	/**
	 * 播放TTS声音
	 * */
	@Override
	public int play(PlayableItem item) {
		// Returns -2 for an unsupported type and -5 before init. With a play URL, the secondary
		// opens now with getSpeed as both channel volumes and the primary opens through message 1,
		// e.g. getStartMs 1000 delays it 6 s; otherwise the primary opens at once.
		if (!supportsType(item.getPlayerType())) {
			Log.e("CacheStreamPlayer", "播放器不兼容");
			return -2;
		}
		if (primaryPlayer == null) {
			Log.e("CacheStreamPlayer", "你还没有调用create方法，不能使用");
			return -5;
		}
		currentItem = (LocalTtsItem) item;
		if (isCacheReady()) {
			float volume = currentItem.getSpeed();
			secondaryPlayer.setVolume(volume, volume);
			secondaryPlayer.open(currentItem.getPlayUrl());
			handler.sendEmptyMessageDelayed(1, currentItem.getStartMs() + 5000L);
		} else {
			String url = currentItem.getUrl();
			primaryPlayer.open(url);
		}
		return 0;
	}

	private boolean isCacheReady() {
		// Reads currentItem, which stays null until play sets an item.
		return secondaryPlayer != null && currentItem != null && StringUtils.isNotEmpty(currentItem.getPlayUrl());
	}

	/**
	 * Pauses each player that is playing; the secondary call precedes && so it runs even if the
	 * primary pause failed, and the result is true only if every attempted pause succeeded.
	 */
	@Override
	public boolean pause() {
		boolean ret = true;
		if (primaryPlayer != null
				&& primaryPlayer.getState() == MusicPlayer.PlayState.PLAYING) {
			ret = ret && primaryPlayer.pause();
		}
		if (isCacheReady() && secondaryPlayer.getState() == MusicPlayer.PlayState.PLAYING) {
			ret = secondaryPlayer.pause() && ret;
		}
		return ret;
	}

	/**
	 * Unlike pause, the secondary is resumed whenever it is paused, without checking for a play
	 * URL.
	 */
	@Override
	public boolean resume() {
		boolean ret = true;
		if (primaryPlayer != null
				&& primaryPlayer.getState() == MusicPlayer.PlayState.PAUSED) {
			ret = ret && primaryPlayer.resume();
		}
		if (secondaryPlayer != null
				&& secondaryPlayer.getState() == MusicPlayer.PlayState.PAUSED) {
			ret = secondaryPlayer.resume() && ret;
		}
		return ret;
	}

	/**
	 * Seeks only the primary, resumes a set-up secondary that is not playing, and returns 0
	 * regardless.
	 */
	@Override
	public int seekTo(int msec) {
		if (primaryPlayer != null) {
			primaryPlayer.seek(msec, true);
			if (isCacheReady()) {
				if (!secondaryPlayer.isPlaying())
					secondaryPlayer.resume();
			}
		}
		return 0;
	}

	@Override
	public int setVolume(int volume) {
		return 0;
	}

	@Override
	public int stop() {
		// Only message 1 is removed: a pending open of the primary is cancelled, but a pending
		// message 2 still fires, reports completion and stops the secondary.
		handler.removeMessages(1);
		if (primaryPlayer != null) {
			primaryPlayer.stop(true);
		}
		if (isCacheReady()) {
			secondaryPlayer.stop(true);
		}
		return 0;
	}

	@Override
	public void onStatusChanged(int type, int status) {
		super.onStatusChanged(type, status);
	}

	/**
	 * During the secondary's lead-in its state is reported, so callers see it opening or playing
	 * before the primary starts.
	 */
	@Override
	public MusicPlayer.PlayState getState() {
		if (isCacheReady()
				&& (secondaryPlayer.getState() == MusicPlayer.PlayState.OPENING
						|| secondaryPlayer.getState() == MusicPlayer.PlayState.PREPARE
						|| secondaryPlayer.getState() == MusicPlayer.PlayState.PLAYING
						|| secondaryPlayer.getState() == MusicPlayer.PlayState.PAUSED)) {
			return secondaryPlayer.getState();
		} else if (primaryPlayer != null) {
			return primaryPlayer.getState();
		}
		return MusicPlayer.PlayState.UNINIT;
	}

	@Override
	public void setListener(MusicPlayer.PlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Duration is 0 unless the primary is currently playing, while position is read from the
	 * primary whenever it exists.
	 */
	@Override
	public int getDuration() {
		if (primaryPlayer != null && primaryPlayer.isPlaying())
			return primaryPlayer.getDuration();
		return 0;
	}

	
	
	@Override
	public int getPosition() {
		if (primaryPlayer == null)
			return 0;
		return primaryPlayer.getCurrentPosition();
	}


	/**
	 * Forwards the primary's start, pause, resume, completion, stop and error events; stops are
	 * always reported with isFromUser false.
	 */
	private class PrimaryPlayerListener implements MusicPlayer.PlayerListener {
		@Override
		public void onStarted() {
			if (listener != null) {
				listener.onStarted(); 
			}
		}

		/**
		 * With a secondary source, completion is reported and the secondary stopped getEndMs ms
		 * later through message 2; otherwise completion is reported at once.
		 */
		@Override
		public void onCompletion2() {
			if (isCacheReady()) {
				handler.sendEmptyMessageDelayed(2, currentItem.getEndMs());
			} else {
				if (listener != null) { // 添加一个接口，通知上层应用
					listener.onCompletion2();
				}
			}
		}


		@Override
		public void onBuffering(int percent) {
		}

		@Override
		public void onPaused() {
			if (listener != null) {
				listener.onPaused();
			}
		}

		@Override
		public void onResumed() {
			if (listener != null) {
				listener.onResumed();
			}
			
		}

		@Override
		public void onStopped(boolean isFromUser) {
			if (listener != null) {
				listener.onStopped(false);
			}
		}

		/**
		 * An error on the primary also stops the secondary so it does not play on alone.
		 */
		@Override
		public void onError3(int what) {
			if (listener != null) { // 添加一个接口，通知上层应用
				listener.onError3(what);
			}
			stopMusicPlayer();
		}
		@Override
		public void onPlayingIndex(int index) {
			
		}
		@Override
		public void onOpening() {
			
		}
		@Override
		public void onPrepared2() {
		}
		@Override
		public void onStreamEnd() {
			
		}
		@Override
		public void onForceComplete() {
			
		}
	};

	/**
	 * Forwards only start, pause and resume upward; the secondary's stops and errors are not
	 * reported.
	 */
	private class SecondaryPlayerListener implements MusicPlayer.PlayerListener {
		@Override
		public void onStarted() {
			if (listener != null) { 
				listener.onStarted(); 
			}
		}

		/**
		 * If the secondary ends while the primary still plays, it is reopened with the same volume
		 * and URL, looping until the primary finishes.
		 */
		@Override
		public void onCompletion2() {
			if (primaryPlayer != null && primaryPlayer.isPlaying()) {
				secondaryPlayer.stop(true);
				float volume = currentItem.getSpeed();
				secondaryPlayer.setVolume(volume, volume);
				secondaryPlayer.open(currentItem.getPlayUrl());
			}
		}

		@Override
		public void onBuffering(int percent) {
		}

		@Override
		public void onPaused() {
			if (listener != null) {
				listener.onPaused();
			}
		}

		@Override
		public void onResumed() {
			if (listener != null) {
				listener.onResumed();
			}
			
		}

		@Override
		public void onStopped(boolean isFromUser) {
		}

		@Override
		public void onError3(int what) {
		}
		@Override
		public void onPlayingIndex(int index) {
			
		}
		@Override
		public void onOpening() {
			
		}
		@Override
		public void onPrepared2() {}
		@Override
		public void onStreamEnd() {}
		@Override
		public void onForceComplete() {}
	};

	/**
	 * Stops only the secondary; it is called by message 2 and by errors on the primary.
	 */
	private void stopMusicPlayer() {
		if (secondaryPlayer != null) {
			secondaryPlayer.stop(true);
		}
	}

	@Override
	public boolean isFinished() {
		return false;
	}
}
