/*
 * Speaks an item's list of text lines one after another with a speech synthesizer, keeping its own
 * play state and reporting progress to a listener. queuedIndex runs one ahead of the line being
 * spoken, and advanceIndex bumps it and hands that next line to the synthesizer as next_text. When
 * a line completes, the next one is started through SpeakHandler message 1, or is held until
 * resume() if playback is paused. After the last line, or on an init or synthesis error, the
 * synthesizer is destroyed; the next loadItem creates a new one and starts speaking from the init
 * callback.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.common.util.log.LogUtil;

import java.util.ArrayList;

/**
 * TTS播放器实现类
 *
 */
public class TtsPlayer {
	private static String TAG = "TTSPlayer";
	
	private SpeechSynthesizer synthesizer;
	
	private static final String outputPath = Environment.getExternalStorageDirectory() + "/msc/tts.wav";
	private static final String nextOutputPath = Environment.getExternalStorageDirectory() + "/msc/tts_next.wav";
		
	private MusicPlayer.PlayState state = MusicPlayer.PlayState.UNINIT;
	private Context context;
	private IflyTtsItem ttsItem;
	private ArrayList<LrcItem> textItems;
	/**
	 * currentIndex is the first line spoken for the current item, queuedIndex is the next line to
	 * speak, and itemCount is an optional cap on how many lines count.
	 */
	private int currentIndex, queuedIndex, itemCount;
	private SpeakHandler handler;
	/**
	 * startOnInit defers the first line to onInit, bufferStarted makes onPrepared2 fire once per
	 * start, and resumeLater marks that a line finished while paused.
	 */
	private boolean startOnInit = false, bufferStarted = false, resumeLater = false;
	private MusicPlayer.PlayerListener listener;
	
	private InitListener initListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "InitListener init() code = " + code);
			if(code != 0) {
				release();
				if(listener != null) listener.onError3(11);
			} else if(startOnInit) {
				currentIndex = ttsItem.getDuration();
				queuedIndex = currentIndex;
				applyParams();
				advanceIndex();
				synthesizer.startSpeaking(textItems.get(currentIndex).mSynthText, speakListener);
				state = MusicPlayer.PlayState.PREPARE;
				bufferStarted = false;
			}
		}
	};
	
	private SynthesizerListener speakListener = new SynthesizerListener() {

		@Override
		public void onSpeakBegin() {
			state = MusicPlayer.PlayState.PLAYING;
			if(listener != null) listener.onStarted();
			// Only the first line of an item meets this test, because later lines are announced by
			// SpeakHandler.
			if(queuedIndex == currentIndex + 1 && listener != null) 
				listener.onPlayingIndex(currentIndex);
		}

		@Override
		public void onSpeakPaused() {
			state = MusicPlayer.PlayState.PAUSED;
			if(listener != null) listener.onPaused();
		}

		@Override
		public void onSpeakResumed() {
			state = MusicPlayer.PlayState.PLAYING;
			if(listener != null) listener.onResumed();
		}

		@Override
		public void onBufferProgress(int progress, int beginPos, int endPos,
				String arg3) {
			if(!bufferStarted && progress > 0) {
				bufferStarted = true;
				if(listener != null) listener.onPrepared2();
			}
		}

		@Override
		public void onCompleted(SpeechError error) {
			if(error == null) {
				if(textItems != null && queuedIndex < getTextCount()) {
					if(state == MusicPlayer.PlayState.PLAYING) {
						if(handler == null) handler = new SpeakHandler();
						handler.obtainMessage(1, queuedIndex).sendToTarget();
					}
					// A line that finishes during a pause does not start the next one; resume()
					// posts it instead.
					resumeLater = state == MusicPlayer.PlayState.PAUSED;
				} else {
					state = MusicPlayer.PlayState.READY;
					if(listener != null) listener.onCompletion2();
					clearPending();
					// release sets the state to UNINIT right after READY, so getState reports
					// UNINIT once the item has finished.
					release();
				}
			} else {
				release();
				if(listener != null) listener.onError3(11);
			}
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}

		@Override
		public void onSpeakProgress(int arg0, int arg1, int arg2) {
		}
		
	};
	
/*****************************相关接口*****************************/
	public TtsPlayer(Context context) {
		super();
		this.context = context;
		synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
		state = MusicPlayer.PlayState.READY;
	}
	
	public void setListener(MusicPlayer.PlayerListener listener) {
		this.listener = listener;
	}
	
	public void loadItem(IflyTtsItem item) {
		if(item == null || item.getLrcItems() == null || item.getLrcItems().size() <= 0)
			return;
		else
			ttsItem = item;
		textItems = item.getLrcItems();
		// getPosition supplies the line-count cap and getDuration the starting line.
		itemCount = item.getPosition();
		// After a release the synthesizer is null, so it is rebuilt here and the first line waits
		// for onInit.
		if(synthesizer == null) {
			synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
			state = MusicPlayer.PlayState.READY;
			startOnInit = true;
		}
		else {
			applyParams();
			currentIndex = item.getDuration();
			queuedIndex = currentIndex;
			advanceIndex();
			synthesizer.startSpeaking(textItems.get(currentIndex).mSynthText, speakListener);
			state = MusicPlayer.PlayState.PREPARE;
			bufferStarted = false;
			startOnInit = false;
		}
		resumeLater = false;
	}
	
	private void applyParams() {
		if(synthesizer == null) return;
		// Passing null clears earlier settings, so nothing carries over between items.
		synthesizer.setParameter("params", null); //Clear param settings

		if("cloud".equals(ttsItem.speed2)){
			synthesizer.setParameter("engine_type", "cloud");
		}else{
		   synthesizer.setParameter("engine_type", "local");
		   synthesizer.setParameter("tts_res_path", ttsItem.pitch);
		}
		
		synthesizer.setParameter("voice_name", ttsItem.voiceName);
		//语速
		synthesizer.setParameter("speed", ttsItem.language);
		//音调
		if(ttsItem.volume == 0){
			// A zero value is replaced by 1 and written back to the item before it is sent as
			// pitch.
			ttsItem.volume = 1;
		}
		synthesizer.setParameter("pitch", String.valueOf(ttsItem.volume));
		LogUtil.debug("tts_dev", "设置tts的pitch=" + ttsItem.volume);
		//音量
		if(ttsItem.text == null){
			ttsItem.text = "20";
		}
		// A null text defaults to "20", which toVolumeLevel maps to 100.
		synthesizer.setParameter("volume", toVolumeLevel(ttsItem.text));
		//设置播放器音频流类型
		synthesizer.setParameter("stream_type", "3");
		synthesizer.setParameter("ent", "x");
	}
	
	public boolean pause() {
		// Pending next-line messages are dropped before pausing.
		if(handler != null) handler.removeCallbacksAndMessages(null);
		if(synthesizer != null && state == MusicPlayer.PlayState.PLAYING) {
			synthesizer.pauseSpeaking();
			state = MusicPlayer.PlayState.PAUSED;
			if(listener != null) listener.onPaused();
			return true;
		} else
			return false;
	}
	
	public boolean resume() {
		if(synthesizer != null && state == MusicPlayer.PlayState.PAUSED) {
			if(resumeLater) { // Resuming from completion, do speak next
				resumeLater = false;
				handler = new SpeakHandler();
				handler.obtainMessage(1, queuedIndex).sendToTarget();
			} else
				synthesizer.resumeSpeaking();
			state = MusicPlayer.PlayState.PLAYING;
			if(listener != null) listener.onResumed();
			return true;
		} else 
			return false;
	}
	
	public void stop() {
		if(handler != null) handler.removeCallbacksAndMessages(null);
		if(synthesizer != null) synthesizer.stopSpeaking();
		release();
		// release has just set UNINIT, and this overwrites it with READY.
		state = MusicPlayer.PlayState.READY;
		if(listener != null) listener.onStopped(false);
	}
	
	public void release() {
		state = MusicPlayer.PlayState.UNINIT;
		if(handler != null) handler.removeCallbacksAndMessages(null);
		if(synthesizer != null) {
			synthesizer.destroy();
			synthesizer = null;
		}
	}
	
	public boolean seekTo(int percent) {
		if(textItems == null || textItems.isEmpty()) return false;
		int target = getTextCount() * percent / 100;
		if(target >= getTextCount()) target = getTextCount() - 1;
		// queuedIndex - 1 is the line now being spoken, so seeking to it does nothing and returns
		// false.
		if(target != queuedIndex - 1) {
			if(handler != null) handler.removeMessages(1);
			if(synthesizer != null) synthesizer.stopSpeaking();
			queuedIndex = target;
			if(handler == null) handler = new SpeakHandler();
			handler.obtainMessage(1, queuedIndex).sendToTarget();
			return true;
		} else
			return false;
	}
	
	private int getTextCount() {
		// A positive itemCount limits playback to that many lines; otherwise every line in the
		// list counts.
		return itemCount > 0 ? itemCount : textItems.size();
	}
	
	public MusicPlayer.PlayState getState() {
		return state;
	}
	
	public boolean isSpeaking(){
		return synthesizer != null && synthesizer.isSpeaking();
	}

/*****************************私有辅助接口*****************************/	
	private class SpeakHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				if(synthesizer == null) return;
				clearPending();
				advanceIndex();
				int index = (Integer) msg.obj;
				synthesizer.startSpeaking(textItems.get(index).mSynthText, speakListener);
				if(listener != null) listener.onPlayingIndex(index);
			}
		}
	}
	
	private boolean advanceIndex() {
		if(textItems == null) return false;
		if(++queuedIndex < getTextCount()) {
			if(synthesizer != null) synthesizer.setParameter("next_text", textItems.get(queuedIndex).mSynthText);
			return true;
		} 
		return false;
	}

	private void clearPending() {
	}
	
	/**
	 * Maps a string in the range -20 to 20 onto the synthesizer's 0 to 100 volume by clamping it
	 * and then computing (v + 20) * 5 / 2. For example, "0" gives 50, "-7" gives 32 and "30" gives
	 * 100. Null or unparsable input gives "50".
	 */
	public static String toVolumeLevel(String value){
		try{
			int volume = Integer.parseInt(value);
	
			if(volume < -20){
				volume = -20;
			}
			if(volume > 20){
				volume = 20;
			}
			volume = (volume + 20) * 5/2;
			
			return "" + volume;
		}catch(Exception e){
			e.printStackTrace();
			return "50";
		}
	}
}
