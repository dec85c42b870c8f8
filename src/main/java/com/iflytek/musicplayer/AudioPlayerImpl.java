/*
 * Adapts a single MusicPlayer to the player contract and accepts only TypeNORMusic items. init
 * creates the MusicPlayer and must come before play, which otherwise returns -5. release stops and
 * destroys it and clears the field, so a later init can build a new one. The listener is kept in a
 * field, so a non-null listener reaches the MusicPlayer whether setListener is called before or
 * after init.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.util.Log;

import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;

public class AudioPlayerImpl extends AbstractPlayer {
	private MusicPlayer player;
	private PlayableItem currentItem = null;
	private PlayerListener listener;

	@Override
	public boolean supportsType(PlayerType type) {
		if (type != null) {
			switch (type) {
			case TypeNORMusic:
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	@Override
	public void init(Context context) {
		// Repeated init calls keep the existing player and the listener already set on it.
		if(player != null){
			return;
		}
		player = new MusicPlayer();
		if (listener != null) {
			player.setListener(listener);
		}
	}

	@Override
	public void release() {
		if (player != null) {
			player.stop(true);
			player.destroy();
			player = null;
		}
	}

	@Override
	public int play(PlayableItem item) {
		// The type check comes first, so an unsupported item returns -2 even before init.
		if (!supportsType(item.getPlayerType())) {
			Log.e("AudioPlayer", "播放器不兼容");
			return -2;
		}
		if (player == null) {
			Log.e("AudioPlayer", "你还没有调用create方法，不能使用");
			return -5;
		}
		currentItem = item;
		String url = currentItem.getUrl();
		// Returns 0 as soon as the URL is handed to MusicPlayer.open; preparation is asynchronous
		// and playback starts later from the prepared callback.
		player.open(url);
		return 0;
	}

	@Override
	public boolean pause() {
		if (player != null) {
			return player.pause();
		}
		return false;
	}

	@Override
	public boolean resume() {
		if (player != null) {
			return player.resume();
		}
		return false;
	}

	@Override
	public int stop() {
		if (player != null) {
			player.stop(true);
		}
		return 0;
	}

	@Override
	public PlayState getState() {
		if(player != null){
			return player.getState();
		}
		// Before init, or after release, the state reads UNINIT.
		return PlayState.UNINIT;
	}

	@Override
	public void setListener(PlayerListener listener2) {
		this.listener = listener2;
		if (player != null && this.listener != null) {
			player.setListener(this.listener);
		}
	}

	@Override
	public int getDuration() {
		if (player != null) {
			return player.getDuration();
		}
		return 0;
	}

	@Override
	public int getPosition() {
		if (player != null) {
			return player.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public int seekTo(int position) {
		if (player != null) {
			player.seek(position, true);
		}
		return 0;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public int setVolume(int value) {
		return 0;
	}
}
