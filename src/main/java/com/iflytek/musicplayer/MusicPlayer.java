/*
 * Wraps one Android MediaPlayer at a time and turns its callbacks into PlayerListener events and a
 * PlayState value. open sets OPENING and prepares the URL asynchronously, and the prepared
 * callback calls start2, which starts playback and sets PLAYING. pause and resume switch between
 * PLAYING and PAUSED, and completion returns the state to READY. stop swaps in a freshly wired
 * MediaPlayer and releases the old one on a background thread. The static init must run before any
 * constructor, because initPlayer passes the stored context to setWakeMode.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayer {
	/**
	 * Set by init; every MediaPlayer built by initPlayer uses it for the partial wake lock.
	 */
	private static Context appContext;
	private static MusicPlayer instance;
	private MediaPlayer mediaPlayer = null;
	private List<PlayerListener> listeners = new ArrayList<PlayerListener>();
	private PlayState state = PlayState.READY;
	/**
	 * Written by seek; when false, the seek-complete callback leaves playback paused instead of
	 * calling start2.
	 */
	private boolean resumeAfterSeek = true;
	private int position = 0;
	private String currentUrl = null;
	/**
	 * When true, the next open call is swallowed once and reported through replayCallback instead.
	 */
	private boolean suppressOpen = false;
	private ReplayCallback replayCallback = null;
	private boolean autoStart;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public MusicPlayer() {
		initPlayer();
	}

	private void initPlayer() {
		// Each call builds a new MediaPlayer and registers every callback again, so releasePlayer
		// and the server-died path both get a fully wired instance.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						setState(PlayState.READY);
						notifyCompletion();

					}
				});
		mediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer arg0, int percent) {
						notifyBuffering(percent);

					}
				});

		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer arg0) {
						notifyPrepared();
						// With autoStart false, preparation goes straight to start2 and playback
						// begins.
						if (!autoStart) {
							start2();
						}
					}
				});

		mediaPlayer
				.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer arg0) {
						if (!resumeAfterSeek) {
							return;
						}
						start2();

					}
				});

		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
				return false;
			}
		});

		mediaPlayer
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Unknown errors stop the player and report 8. A died media server is
						// released, followed by a 300 ms pause and a rebuilt player, and is
						// reported as 9 without onStopped. Any other error stops the player and
						// reports -1. Returning true marks the error as handled, so MediaPlayer
						// does not also fire its completion callback.
						switch (what) {
						case MediaPlayer.MEDIA_ERROR_UNKNOWN:
							Log.i("somusic", "player error unknown");
							stop();
							notifyError(8);
							break;
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
							Log.i("somusic", "player error died");
							mediaPlayer.release();
							try {
								Thread.sleep(300);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							initPlayer();
							notifyError(9);
							break;
						default:
							stop();
							notifyError(-1);
							break;
						}
						return true;
					}
				});
	}

	public interface ReplayCallback {
		void onReplay();
	}

	public interface PlayerListener {
		void onPrepared2();

		void onBuffering(int percent);
		
		void onForceComplete();
		
		void onCompletion2();

		void onError3(int code);

		void onStreamEnd();

		void onPlayingIndex(int index);

		void onStarted();

		void onPaused();

		void onResumed();

		void onStopped(boolean resetState);

		void onOpening();
	}

	public enum PlayState {
		UNINIT, READY, REQUEST_PLAY_URL, PREPARE, OPENING, PLAYING, PAUSED
	}
	
	/**
	 * Clears the list first, so only the most recent listener receives events.
	 */
	public void setListener(PlayerListener listener) {
		listeners.clear();
		listeners.add(listener);
	}


	public PlayState getState() {
		return state;
	}
	
	public void setState(PlayState state){
		this.state = state;
	}

	// Returns 0 if the duration cannot be retrieved
	public int getDuration() {
		try{
			return mediaPlayer.getDuration();
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
	}

	/**
	 * Caches the last reading in position; if the MediaPlayer throws, for example when destroy has
	 * left it null, both the cache and the result become 0.
	 */
	public int getCurrentPosition() {
		try {
			position = mediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			position = 0;
		}
		return position;
	}

	public void open(String url) {
		if (suppressOpen) {
			suppressOpen = false;
			if (replayCallback != null) {
				replayCallback.onReplay();
			}
			return;
		}
		currentUrl = url;
		Log.i("somusic", url);
		// The state becomes OPENING and listeners hear onOpening before the data source is set, so
		// an immediate failure in setSource arrives after the opening event.
		setState(PlayState.OPENING);
		notifyOpening();
		setSource(url);

	}


	public void seek(int position, boolean resume) {
		if (mediaPlayer == null) {
			return;
		}
		try {
			// Pausing before the seek stops audio from running on while seeking; when resume is
			// true, onSeekComplete restarts it through start2.
			mediaPlayer.pause();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Only a no-resume seek during PLAYING changes the state: seek(5000, false) while playing
		// marks PAUSED and notifies, while seek(5000, true) keeps PLAYING until start2 fires
		// again.
		if (!resume && getState() == PlayState.PLAYING) {
			setState(PlayState.PAUSED);
			notifyPaused();
		}
		mediaPlayer.seekTo(position);
		resumeAfterSeek = resume;
	}

	/**
	 * Error codes: 10 for IllegalArgumentException, 11 for IllegalStateException, 8 for
	 * IOException. Each stops first, so listeners get onStopped before onError3. Any other
	 * exception resets the state to READY, then reports onStopped and -1.
	 */
	private void setSource(String url) {
		try{
		mediaPlayer.setDataSource(url);
		mediaPlayer.prepareAsync();
		}catch(IllegalArgumentException e){
			stop();
			notifyError(10);
			e.printStackTrace();
			Log.i("somusic", "player error IllegalArgumentException");
			return;
		}catch(IllegalStateException e1){
			stop();
			notifyError(11);
			e1.printStackTrace();
			Log.i("somusic", "player error IllegalStateException");
			return;
		} catch (IOException e3) {
			stop();
			notifyError(8);
			e3.printStackTrace();
			Log.i("somusic", "player error ioexception");
			return;
		}catch(Exception e2){
			e2.printStackTrace();
			setState(PlayState.READY);
			notifyStopped();
			notifyError(-1);
		}
	}

	/**
	 * Leaves the state unchanged; only stop(true) resets it to READY. Both forms report
	 * onStopped(false).
	 */
	public void stop() {
		releasePlayer(false);
		notifyStopped();
	}

	public void stop(boolean resetState) {
		releasePlayer(resetState);
		notifyStopped();
	}

	private void releasePlayer(boolean resetState) {
		// The field is pointed at a new MediaPlayer before the old one is released, so calls after
		// stop use the new instance. The release itself runs on a background thread, so the caller
		// does not wait for it.
		final MediaPlayer oldPlayer = mediaPlayer;
		initPlayer();
		if (resetState) {
			setState(PlayState.READY);
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					oldPlayer.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		thread.start();
	}

	// Returns false if not playing
	public boolean pause() {
		// The PlayState field decides, not MediaPlayer.isPlaying. A MediaPlayer failure is only
		// logged, and the state still becomes PAUSED.
		if (getState() == PlayState.PLAYING) {
			try {
				mediaPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			setState(PlayState.PAUSED);
			notifyPaused();
			return true;
		}
		return false;
	}

	// Returns false if not paused
	public boolean resume() {
		// Mirrors pause: only PAUSED moves to PLAYING, and it does so even if start throws.
		if (getState() == PlayState.PAUSED) {
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			setState(PlayState.PLAYING);
			notifyResumed();
			return true;
		}
		return false;
	}

	private void notifyStarted() {
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onStarted();
		}
	}

	private void notifyPrepared() {
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onPrepared2();
		}
	}

	private void notifyCompletion() {
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onCompletion2();
		}
	}

	private void notifyPaused() {
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onPaused();
		}
	}

	private void notifyResumed() {
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onResumed();
		}
	}

	/**
	 * Always passes false, so listeners never get a reset request from this class.
	 */
	private void notifyStopped() {
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onStopped(false);
		}
	}

	private void notifyBuffering(int percent) {
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onBuffering(percent);
		}
	}

	private void notifyError(int code) {
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onError3(code);
		}
	}

	private void notifyOpening() {
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onOpening();
		}
	}

	public boolean isPlaying() {
		try {
			return mediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void destroy() {
		final MediaPlayer oldPlayer = mediaPlayer;
		// Unlike stop, no replacement is created. Afterwards getDuration, getCurrentPosition and
		// isPlaying fall into their catch blocks and return 0 or false, and seek, setVolume and
		// start2 do nothing.
		mediaPlayer = null;
		setState(PlayState.READY);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					oldPlayer.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * @param leftVolume
	 *            volume [0-1]
	 * @param rightVolume
	 *            volume [0-1]
	 */
	public void setVolume(float leftVolume, float rightVolume) {

		if (mediaPlayer != null) {
			mediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	/**
	 * Called from the prepared and seek-complete callbacks; it starts the MediaPlayer, then sets
	 * PLAYING and fires onStarted.
	 */
	public void start2() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			Log.v("app", "在播放器内部设置了播放的状态");
			setState(PlayState.PLAYING);
			notifyStarted();
		}
	}

}
