/*
 * Plays a speech item through a TtsPlayer and, when the item has a non-empty play url, a
 * background music track through a MusicPlayer at the same time. Two inner listeners translate
 * engine and music events for the outer listener. A Handler sequences the two: message 1 starts
 * speech after the music begins, and message 2 reports completion and stops the music after speech
 * ends. When the item's speed2 is "local", music opens first and speech follows getStartMs() plus
 * 1000 ms later; otherwise speech loads first and music opens once speech has buffered. init must
 * run before play, since it creates the engine.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.util.StringUtils;
import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;

public class TtsMediaPlayer extends AbstractPlayer{
	
	private TtsPlayer ttsEngine;
	private MusicPlayer musicPlayer;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this player.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ttsEngine.loadItem(currentItem);
				break;
			case 2:
				if(listener != null)listener.onCompletion2();
				stopMusic();
				break;
			default:
				break;
			}
		}
	};
	
	private	MusicPlayer.PlayerListener listener;
	private IflyTtsItem currentItem = null;
	
	@Override
	public boolean supportsType(PlayerType type) {
		return type == PlayerType.TypeIFLYTTS;
	}
	
	/**
	 * While music is configured, start, pause and resume events from speech are not forwarded,
	 * because the music listener reports them instead.
	 */
	private MusicPlayer.PlayerListener ttsListener = new MusicPlayer.PlayerListener() {
		
		@Override
		public void onStarted() {
			if(!isMusicPlaying() && listener != null){
				listener.onStarted();
			}
			
		}
		
		@Override
		public void onStreamEnd() {
		
			
		}
		
		@Override
		public void onStopped(boolean paused) {
			if(listener != null){
				listener.onStopped(false);
			}
		}
		
		@Override
		public void onPrepared2() {
			if(listener != null)listener.onPrepared2();
			// In non-local mode, music is opened only after speech reports its first buffered
			// audio.
			if(isMusicPlaying() && !"local".equals(currentItem.speed2)){
				musicPlayer.open(currentItem.getPlayUrl());
			}
		}
		
		@Override
		public void onPlayingIndex(int index) {
			if(listener != null)listener.onPlayingIndex(index);
		}
		
		@Override
		public void onPaused() {
			if(!isMusicPlaying() && listener != null){
				listener.onPaused();
			}
			
		}
		
		@Override
		public void onOpening() {
			
		}
		
		@Override
		public void onForceComplete() {
			
			
		}
		
		@Override
		public void onError3(int err) {
			if(listener != null)listener.onError3(err);
			stopMusic();
		}
		
		@Override
		public void onCompletion2() {
			// With music, completion is reported getEndMs() ms later, when message 2 also stops
			// the music; onForceComplete is sent immediately in both cases.
			if(isMusicPlaying()){//同步
				handler.sendEmptyMessageDelayed(2, ((IflyTtsItem)currentItem).getEndMs());
			}else{
				if(listener != null)listener.onCompletion2();
			}
			if(listener != null)listener.onForceComplete();
			
		}
		
		@Override
		public void onBuffering(int pos) {
			
			
		}
		
		@Override
		public void onResumed() {
			if(!isMusicPlaying() && listener != null)listener.onStarted();
			
		}
	};
	
	private	MusicPlayer.PlayerListener musicListener = new MusicPlayer.PlayerListener() {
		
		@Override
		public void onStarted() {
			if(listener != null)listener.onStarted();
			// In local mode speech is scheduled when music starts, but not when speech is already
			// speaking, for example when the music restarts while a line is being spoken.
			if(isMusicPlaying() && "local".equals(currentItem.speed2) && !ttsEngine.isSpeaking()){
				handler.sendEmptyMessageDelayed(1, currentItem.getStartMs() + 1000);
			}
		}
		
		@Override
		public void onStreamEnd() {
			
			
		}
		
		@Override
		public void onStopped(boolean paused) {
			
			
		}
		
		@Override
		public void onPrepared2() {
			
			
		}
		
		@Override
		public void onPlayingIndex(int index) {
			
			
		}
		
		@Override
		public void onPaused() {
			if(listener != null)listener.onPaused();
			
		}
		
		@Override
		public void onOpening() {
			
			
		}
		
		@Override
		public void onForceComplete() {
			
			
		}
		
		@Override
		public void onError3(int err) {
			
			
		}
		
		@Override
		public void onCompletion2() {
			//语音仍在播放时循环背景音乐
			if(ttsEngine != null && ttsEngine.isSpeaking()){
				// The volume is reapplied from getSpeed() before reopening, matching what play
				// sets.
				musicPlayer.stop(true);
				float volume = currentItem.getSpeed();
				musicPlayer.setVolume(volume,volume);
				musicPlayer.open(currentItem.getPlayUrl());
			}
			
		}
		
		@Override
		public void onBuffering(int pos) {
			
			
		}
		
		@Override
		public void onResumed() {
			if(listener != null)listener.onStarted();
			
		}
	};
	
	@Override
	public void init(Context context) {
		// Each init replaces the speech engine with a new one, while the MusicPlayer is created
		// once and reused.
		if(ttsEngine != null){
			ttsEngine.release();
			ttsEngine = null;
			}
		ttsEngine = new TtsPlayer(context);
		
		ttsEngine.setListener(ttsListener);
		
		if(musicPlayer == null){
			musicPlayer = new MusicPlayer();
			musicPlayer.setListener(musicListener);
		}
	}

	@Override
	public void release() {
		// Pending delayed start and completion messages are dropped first, so none of them run
		// after the players are destroyed.
		handler.removeCallbacksAndMessages(null);
		if(ttsEngine != null){
			ttsEngine.release();
			ttsEngine = null;
			}
		if(musicPlayer != null){
			musicPlayer.stop(true);
			musicPlayer.destroy();
			musicPlayer = null;
		}
		
	}

	@Override
	public int play(PlayableItem item) {
		if(!supportsType(item.getPlayerType())) {
			Log.e("TTSMediaPlayer", "播放器不兼容");
			return -2;
		}
		if(ttsEngine == null){
			Log.e("TTSMediaPlayer", "你还没有调用create方法，不能使用");
			return -5;
		}
		
		// An item of this player type that is not an IflyTtsItem throws ClassCastException here.
		this.currentItem = (IflyTtsItem)item;
		if(isMusicPlaying())
		{
			// The music volume comes from the item's getSpeed() value and is applied to both
			// channels.
			float volume = currentItem.getSpeed();
			musicPlayer.setVolume(volume, volume);
			if ("local".equals(currentItem.speed2)) {
				musicPlayer.open(currentItem.getPlayUrl());
			}
			else {
				ttsEngine.loadItem(currentItem);
			}
		}
		else {
			ttsEngine.loadItem(currentItem);
		}
		return 0;
	}

	private boolean isMusicPlaying() {
		// True when music is configured, meaning a player exists and the URL is non-empty, not
		// when music is audibly playing. False while no item has been set.
		return (musicPlayer != null && currentItem != null && StringUtils.isNotEmpty(currentItem.getPlayUrl()));
	}
	private void stopMusic(){
		if(musicPlayer != null){
			musicPlayer.stop(true);
		}
	}

	@Override
	public boolean pause() {
		// Music is active but speech is not yet playing, as during the lead-in before message 1
		// fires. In that case both are stopped, pending messages are dropped and the result is
		// reported as onStopped(true).
		if (isMusicPlaying() && (musicPlayer.getState() == PlayState.PLAYING || musicPlayer.getState() == PlayState.OPENING || musicPlayer.getState() == PlayState.PREPARE)&&ttsEngine != null && ttsEngine.getState()!=PlayState.PLAYING) {//特殊情况
			ttsEngine.stop();
			musicPlayer. stop(true);
			handler.removeCallbacksAndMessages(null);
			if(listener != null)listener.onStopped(true);
			return true;
		}
		// Each side is paused only if it is playing, and a side that is not playing counts as
		// success, so the result is true when neither is playing.
		boolean msc = ttsEngine != null && ttsEngine.getState() == PlayState.PLAYING ? ttsEngine.pause() : true;
		boolean msc2 = isMusicPlaying() && musicPlayer.getState() == PlayState.PLAYING ? musicPlayer.pause() : true;
		return msc && msc2;
	}

	@Override
	public boolean resume() {
		boolean msc =  ttsEngine != null && ttsEngine.getState() == PlayState.PAUSED?ttsEngine.resume():true;
		boolean msc2 =  isMusicPlaying() && musicPlayer.getState() == PlayState.PAUSED?musicPlayer.resume():true;
		return msc && msc2;
	}

	@Override
	public int stop() {
		if (ttsEngine != null) {
			ttsEngine.stop();
		}
		if (isMusicPlaying()) {
			musicPlayer.stop(true);
		}
		handler.removeCallbacksAndMessages(null);
		return 0;
	}

	@Override
	public PlayState getState() {
		// The music state takes priority while music is opening, preparing, playing or paused.
		// Otherwise the speech state is returned, or UNINIT when there is no engine.
		if (isMusicPlaying()
				&& (musicPlayer.getState() == PlayState.OPENING
						|| musicPlayer.getState() == PlayState.PREPARE
						|| musicPlayer.getState() == PlayState.PLAYING || musicPlayer
							.getState() == PlayState.PAUSED)) {
			return musicPlayer.getState();
		}
		return ttsEngine != null ? ttsEngine.getState() : PlayState.UNINIT;
	}

	
	@Override
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public int seekTo(int pos) {
		return 0;
	}

	@Override
	public int setVolume(int left) {
		// The value goes to the engine's seekTo as a percentage of the text lines. After a
		// successful jump, music that is configured but not playing is resumed.
		if (ttsEngine != null && ttsEngine.seekTo(left)) {
			if (isMusicPlaying() && !musicPlayer.isPlaying())
				musicPlayer.resume();
		}
		return 0;
	}
}
