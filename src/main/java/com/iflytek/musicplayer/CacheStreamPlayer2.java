/*
 * Plays a network TTS item through a StreamAudioPlayer, with a MusicPlayer playing a second source
 * alongside it whenever the item has a non-empty play URL. play() configures and starts the
 * stream. The stream's prepared callback then either starts the stream directly, or opens the
 * second source and schedules the stream's start on the shared Handler after the item's start
 * offset plus one second. When the stream completes, a second Handler message stops the second
 * source after the item's end offset. init() must run before play(), which otherwise returns -5.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.util.StringUtils;
import com.iflytek.musicplayer.streamplayer.AudioPacket;
import com.iflytek.musicplayer.streamplayer.PcmDataListener;
import com.iflytek.musicplayer.streamplayer.StreamAudioPlayer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** 
 * 类说明 带缓存的媒体播放器
 */
public class CacheStreamPlayer2 extends AbstractPlayer implements
		MusicPlayer.PlayerListener, StreamAudioPlayer.BufferListener, StreamAudioPlayer.CompleteListener, StreamAudioPlayer.PositionListener,
		StreamAudioPlayer.ErrorListener, StreamAudioPlayer.PauseListener, StreamAudioPlayer.PreparedListener, StreamAudioPlayer.PlayListener, StreamAudioPlayer.ResetListener, StreamAudioPlayer.DataEndListener,
		PcmDataListener
		{
	/**
	 * Plays the item's second source (getPlayUrl) and reports back to this class as its listener;
	 * it is created once and kept across later init calls.
	 */
	private MusicPlayer musicPlayer;
	/**
	 * Recreated on every init and null before init and after release; play() checks this to return
	 * -5.
	 */
	private StreamAudioPlayer streamPlayer;
	/**
	 * Upper-layer listener; every forward checks it for null, so events are dropped while it is
	 * unset.
	 */
	private MusicPlayer.PlayerListener listener;
	private Context context;
	private NetTtsItem currentItem = null;// 当前正在播放的音源对象

	/**
	 * Runs the delayed steps of the two-player sequence: what 1 is posted by onPrepared and what 2
	 * by onComplete.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 延迟到达后开始播放流
				streamPlayer.start();
				break;
			case 2:// 流播放完成后延迟到达，通知上层并停止缓存播放
				if (listener != null) { // 添加一个接口，通知上层应用
					listener.onCompletion2();
				}
				stopMusicPlayer();
				break;
			}
		}
	};

	/**
	 * Only TypeNETTTS is accepted; a null type returns false here instead of reaching the switch,
	 * which would throw on a null enum.
	 */
	@Override
	public boolean supportsType(PlayerType type) {
		if (type != null)
			switch (type) {
			case TypeNETTTS:
				return true;
			default:
				return false;
			}
		return false;
	}

	/**
	 * Always replaces the stream player with a fresh one, releasing any previous instance, but
	 * reuses an existing MusicPlayer.
	 */
	@Override
	public void init(Context context) {
		this.context = context;
		if (streamPlayer != null) {
			streamPlayer.release();
			streamPlayer = null;
		}
		
		streamPlayer = createStreamPlayer();
		if (musicPlayer == null) {
			musicPlayer = new MusicPlayer();
			musicPlayer.setListener(this);
		}
	}

	/**
	 * Registers this object for every stream callback the class implements, so all stream events
	 * arrive at the on... methods below.
	 */
	private StreamAudioPlayer createStreamPlayer() {
		StreamAudioPlayer playerTmp = new StreamAudioPlayer(handler);
		playerTmp.setBufferListener((StreamAudioPlayer.BufferListener) this);
		playerTmp.setCompleteListener((StreamAudioPlayer.CompleteListener) this);
		playerTmp.setPauseListener((StreamAudioPlayer.PauseListener) this);
		playerTmp.setErrorListener((StreamAudioPlayer.ErrorListener) this);
		playerTmp.setPreparedListener((StreamAudioPlayer.PreparedListener) this);
		playerTmp.setPlayListener((StreamAudioPlayer.PlayListener) this);
		playerTmp.setDataEndListener((StreamAudioPlayer.DataEndListener) this);
		playerTmp.setResetListener((StreamAudioPlayer.ResetListener) this);
		playerTmp.setPcmListener((PcmDataListener)this);
		playerTmp.setPositionListener((StreamAudioPlayer.PositionListener)this);
		return playerTmp;
	}

	/**
	 * Clears pending Handler messages first so a delayed start or stop cannot reach a player after
	 * it is nulled; init must run again before play.
	 */
	@Override
	public void release() {
		handler.removeCallbacksAndMessages(null);
		if (streamPlayer != null) {
			streamPlayer.release();
			streamPlayer = null;
		}
		if (musicPlayer != null) {
			musicPlayer.stop(true);
			musicPlayer.destroy();
			musicPlayer = null;
		}
	}

	/**
	 * Returns -2 for an unsupported type, -5 before init, and 0 otherwise, including when the item
	 * has no URL and the stream is left unopened.
	 */
	@Override
	public int play(PlayableItem item) {
		if (!supportsType(item.getPlayerType())) {
			Log.e("CacheStreamPlayer", "播放器不兼容");
			return -2;
		}
		if (streamPlayer == null) {
			Log.e("CacheStreamPlayer", "你还没有调用create方法，不能使用");
			return -5;
		}
		// Drops a delayed stop left over from the previous item, which would otherwise stop the
		// new item's second source when it fired.
		handler.removeMessages(2);
		currentItem = (NetTtsItem) item;
		streamPlayer.setSource(currentItem.getStreamSource());
		String url = currentItem.getUrl();
		// Stream output goes to the file at getPath2 when one is given; opening it with
		// FileOutputStream truncates any existing contents.
		setOutputFile(streamPlayer,currentItem.getPath2());
		onSeekDone();
		if (url != null) {
			streamPlayer.setPlayable(currentItem.isPlayable());
			streamPlayer.open(url, 1);
			streamPlayer.setLrcItems(currentItem.getLrcItems());
			streamPlayer.play();
		}
		if (isCacheReady()) {
			float volume = currentItem.getSpeed();
			musicPlayer.setVolume(volume, volume);
		}
		return 0;
	}

	/**
	 * True only when a MusicPlayer exists and the current item has a non-empty play URL; every use
	 * of the second source is gated on this, so items without that URL play as stream only.
	 */
	private boolean isCacheReady() {
		return musicPlayer != null && currentItem != null
				&& StringUtils.isNotEmpty(currentItem.getPlayUrl());
	}

	@Override
	public boolean pause() {
		boolean ret = true;
		// While the second source is opening, preparing or playing and the stream has not started
		// playing, a pause becomes a full stop of both players, reported as onStopped(true).
		if (isCacheReady()) {
			// 缓存源正在播放而流未播放时，直接停止两者
			if ((musicPlayer.getState() == MusicPlayer.PlayState.PLAYING
					|| musicPlayer.getState() == MusicPlayer.PlayState.OPENING
					|| musicPlayer.getState() == MusicPlayer.PlayState.PREPARE)
					&& streamPlayer != null
					&& streamPlayer.getState() != MusicPlayer.PlayState.PLAYING) {
				streamPlayer.stop();
				musicPlayer.stop(true);
				// Drops the pending delayed stream start (what 1) so the stream does not begin
				// after this stop.
				handler.removeCallbacksAndMessages(null);
				if (listener != null) {
					listener.onStopped(true);
				}
				return true;
			}
		}
		if (streamPlayer != null
				&& streamPlayer.getState() == MusicPlayer.PlayState.PLAYING) {
			ret = ret && streamPlayer.pause();
		}
		if (isCacheReady()
				&& musicPlayer.getState() == MusicPlayer.PlayState.PLAYING) {
			// The call sits before && so the second source is paused even when the stream pause
			// failed; the result is true only if every attempted pause succeeded.
			ret = musicPlayer.pause() && ret;
		}
		return ret;
	}

	@Override
	public boolean resume() {
		boolean ret = true;
		if (streamPlayer != null
				&& streamPlayer.getState() == MusicPlayer.PlayState.PAUSED) {
			ret = ret && streamPlayer.resume();
		}
		if (isCacheReady() && musicPlayer.getState() == MusicPlayer.PlayState.PAUSED) {
			ret = musicPlayer.resume() && ret;
		}
		return ret;
	}

	@Override
	public int seekTo(int msec) {
		return 0;
	}

	/**
	 * Returns 0 regardless; when the stream accepts the volume and a second source is set up, a
	 * second source that is not playing is resumed.
	 */
	@Override
	public int setVolume(int volume) {
		if (streamPlayer != null) {
			if (streamPlayer.setVolume(volume)) {
				if (isCacheReady()) {
						if (!musicPlayer.isPlaying()) {
							musicPlayer.resume();
						}
				}
			}
		}
		
		return 0;
	}

	@Override
	public int stop() {
		if (streamPlayer != null) {
			streamPlayer.stop();
		}
		if (isCacheReady()) {
			musicPlayer.stop(true);
		}
		// Clearing the handler also drops a pending delayed completion, so the upper onCompletion2
		// for that item is never sent.
		handler.removeCallbacksAndMessages(null);
		return 0;
	}

	@Override
	public void onStatusChanged(int type, int status) {
		super.onStatusChanged(type, status);
		onSeekDone();
	}

	/**
	 * While the second source is opening, preparing, playing or paused, its state is reported
	 * instead of the stream's, so callers see a playing state during the lead-in before the stream
	 * starts; UNINIT only when the stream player is null.
	 */
	@Override
	public MusicPlayer.PlayState getState() {
		if (isCacheReady()
				&& (musicPlayer.getState() == MusicPlayer.PlayState.OPENING
						|| musicPlayer.getState() == MusicPlayer.PlayState.PREPARE
						|| musicPlayer.getState() == MusicPlayer.PlayState.PLAYING
						|| musicPlayer.getState() == MusicPlayer.PlayState.PAUSED)) {
			return musicPlayer.getState();
		} else if (streamPlayer != null) {
			return streamPlayer.getState();
		}
		return MusicPlayer.PlayState.UNINIT;
	}

	@Override
	public void setListener(MusicPlayer.PlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Duration and position come only from the stream player and are 0 before init.
	 */
	@Override
	public int getDuration() {
		if (streamPlayer != null)
			return streamPlayer.getDuration();
		return 0;
	}

	@Override
	public int getPosition() {
		if (streamPlayer == null)
			return 0;
		return streamPlayer.getCurrentPosition();
	}

		@Override
		public void onBuffer(StreamAudioPlayer player, int status) {
			if (listener != null) {
				listener.onBuffering(status);
			}
	}

		/**
		 * With a second source, onCompletion2 and the stop of that source wait getEndMs ms, e.g.
		 * 2000 keeps it playing 2 s past the stream's end; without one, onCompletion2 is sent at
		 * once. onForceComplete is sent immediately in both cases.
		 */
		@Override
		public void onComplete(StreamAudioPlayer player) {
			if (isCacheReady()) {
				handler.sendEmptyMessageDelayed(2, currentItem.getEndMs());
			} else {
				if (listener != null) { // 添加一个接口，通知上层应用
					listener.onCompletion2();
				}
			}
			if (listener != null) {
				listener.onForceComplete();
			}
		}
		
		/**
		 * Also stops the second source so it does not keep playing after the stream failed.
		 */
		@Override
		public void onError(StreamAudioPlayer player, int what, int extra) {
			if (listener != null) { // 添加一个接口，通知上层应用
				listener.onError3(what);
			}
			stopMusicPlayer();
		}

		private void stopMusicPlayer() {
			if (musicPlayer != null) {
				musicPlayer.stop(true);
			}
		}

		/**
		 * With a second source, that source opens now and the stream starts through message 1
		 * after getStartMs plus 1000 ms, e.g. 500 gives 1.5 s; without one the stream starts at
		 * once.
		 */
		@Override
		public void onPrepared(StreamAudioPlayer player) {
			if (listener != null) { // 添加一个接口，通知上层应用
				listener.onPrepared2();
			}
			if (isCacheReady()) {
				handler.sendEmptyMessageDelayed(1, currentItem.getStartMs() + 1000L);
				musicPlayer.open(currentItem.getPlayUrl());
			} else {
				player.start();
			}
		}

	/**
	 * A path that cannot be opened only prints the stack trace, and play() goes on without setting
	 * an output stream.
	 */
	private void setOutputFile(StreamAudioPlayer streamPlayer2,String path2) {
		if(path2 != null && streamPlayer2!=null){
			try {
				FileOutputStream Ops = new FileOutputStream(path2);
				streamPlayer2.setOutputStream(Ops);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}

		@Override
		public void onPlay(StreamAudioPlayer player) {
			isCacheReady();
			if(listener!=null){
				listener.onStarted();
			}
		}

		@Override
		public void onDataSourceEnd(StreamAudioPlayer player) {
			if (listener != null) {
				listener.onStreamEnd();
			}
		}

		/**
		 * A stream reset is reported upward as a stop not made by the user.
		 */
		@Override
		public void onReset(StreamAudioPlayer player) {
			if (listener != null) {
				listener.onStopped(false);
			}
		}

		@Override
		public void onPaused(StreamAudioPlayer player) {
			if (listener != null) {
				listener.onPaused();
			}
		}

		/**
		 * The stream's position value is forwarded as the upper listener's playing index.
		 */
		@Override
		public void onPositionChanged(int factPos) {
			if (listener != null) {
				listener.onPlayingIndex(factPos);
			}
		}

	private void onSeekDone() {
	}
	

	/**
	 * MusicPlayer callbacks for the second source start here; a resume is reported upward as
	 * onStarted.
	 */
	@Override
	public void onStarted() {
		if (listener != null) {
			listener.onStarted();
		}
	};
	/**
	 * If the second source ends while the stream is still playing, it is reopened with the same
	 * volume and URL, so it loops until the stream ends.
	 */
	@Override
	public void onCompletion2() {
		if (streamPlayer != null && streamPlayer.isPlaying()) {
			musicPlayer.stop(true);
			float volume = currentItem.getSpeed();
			musicPlayer.setVolume(volume, volume);
			 musicPlayer.open(currentItem.getPlayUrl());
		}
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
			listener.onStarted();
		}
	}

	/**
	 * The remaining MusicPlayer and PCM callbacks do nothing, so stops and errors of the second
	 * source are not reported upward.
	 */
	@Override
	public void onPlayComplete() {
	}

	@Override
	public void onBeforeWrite(AudioPacket packet) {
		
	}

	@Override
	public void onAfterWrite(AudioPacket adpcmAudioPacket) {
		
	}

	@Override
	public void onStopped(boolean isFromUser) {
		
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void onBuffering(int id) {
		
	}

	@Override
	public void onError3(int what) {
		
	}

	@Override
	public void onPlayingIndex(int index) {
		
	}

	@Override
	public void onOpening() {}

	@Override
	public void onPrepared2() {}

	@Override
	public void onStreamEnd() {}

	@Override
	public void onForceComplete() {}
	
}
