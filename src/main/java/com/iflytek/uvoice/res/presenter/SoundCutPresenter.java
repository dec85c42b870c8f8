/*
 * Declares, with no behaviour, the contract for an audio-cutting screen: an empty token type and a
 * view interface that consumes such tokens. The view offers calls for playback state, time
 * conversion, cut range and seek position, loading dialogs and toasts, control enabling, and save
 * results.
 */
package com.iflytek.uvoice.res.presenter;

import android.content.Context;
import android.content.Intent;

import com.iflytek.controlview.bean.CheapSoundFile;
import com.iflytek.uvoice.res.view.ValueConsumer;

public class SoundCutPresenter {
	/**
	 * Has no members; it only supplies the type argument for the view's ValueConsumer.
	 */
	public interface SoundCutToken {

	}

	public interface SoundCutView extends ValueConsumer<SoundCutToken> {
		int convertTime(int time);

		int getPlayState();

		boolean isPlaying();

		Context getContext();

		void setDuration(int duration);

		void setSeekOffset(int offset);

		void setTitleRes(int resid);

		/**
		 * The cut range is passed as floats, while durations and offsets elsewhere in the
		 * interface are ints.
		 */
		void setCutRange(float start, float end);

		void openEditorForResult(Intent intent, int requestId, int maxTime, int minTime);

		void refresh();

		void showLoadingDialog(int message, boolean isIndeterminate, int style);

		void showToastRes(int resid);

		void dismissLoadingDialog();

		void showDuration(int duration, long time);

		void setLoadingState(boolean isLoading, int color);

		void setButtonsEnabled(boolean play, boolean upload);

		void updateControls(boolean loading, int duration, boolean seekable, boolean play, boolean disableAll);

		void showSoundFile(long duration, long size, CheapSoundFile file);

		void hideControls();

		void showTitle(String title);

		void showToast(String msg);

		void updateSeekBar(int progress, boolean showDuration, int start);

		void showResult(boolean success, String msg);

		void onSaveComplete();

		boolean isLoading();

		void setLoading(boolean loading);

		void showSave();
	}
}
