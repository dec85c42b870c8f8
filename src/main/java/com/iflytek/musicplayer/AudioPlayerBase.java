/*
 * Abstract contract for an audio backend: lifecycle through init and release, playback control,
 * position and duration queries, a listener hook, and a type check that tells callers which
 * PlayerType items it can play.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;

public abstract class AudioPlayerBase {
	public abstract void init(Context context);

	public abstract int play(PlayableItem item);

	public abstract int stop();

	public abstract boolean pause();

	public abstract boolean resume();

	public abstract int setVolume(int value);

	public abstract int getDuration();

	public abstract int getPosition();

	public abstract int seekTo(int msec);

	public abstract boolean isFinished();

	public abstract void release();

	public abstract void setListener(PlayerListener listener);

	public abstract PlayState getState();

	public abstract boolean supportsType(PlayerType type);

	/**
	 * Default hook does nothing; subclasses may override it.
	 */
	public void onStatusChanged(int oldStatus, int newStatus) {

	}
}
