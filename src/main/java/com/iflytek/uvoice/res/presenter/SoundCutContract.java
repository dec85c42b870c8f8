/*
 * Declares the calls that a sound cutting, mixing and preview screen offers its presenter. These
 * cover playback and loading state, seek bar and duration updates, showing a CheapSoundFile,
 * titles, toasts, a loading dialog and starting an editor for a result.
 */
package com.iflytek.uvoice.res.presenter;

import android.content.Context;
import android.content.Intent;

import com.iflytek.controlview.bean.CheapSoundFile;

/**
 * 剪辑、混音、预览页面与其presenter之间的约定
 */
public interface SoundCutContract {

	/**
	 * Empty marker interface: setPresenter accepts any presenter object that implements it.
	 */
	interface SoundCutToken {
	}

	/**
	 * The presenter drives the screen only through these methods, so the view needs no knowledge
	 * of the presenter's class.
	 */
	interface SoundCutView {
		void setPresenter(SoundCutToken presenter);

		Context getContext();

		void updateControls(boolean enabled, int duration, boolean enableLoop, boolean enableVolume, boolean loop);

		void setLoadingState(boolean playing, int duration);

		void setButtonsEnabled(boolean preserveBgm, boolean resetProgress);

		void refresh();

		void setLoading(boolean resetProgress);

		/** 背景音是否渐弱（压低） */
		boolean isPlaying();

		/** 文本是否循环 */
		boolean isLoading();

		int convertTime(int time);

		int getPlayState();

		void showResult(boolean hasBgMusic, String name);

		void updateSeekBar(int position, boolean resetProgress, int progress);

		void hideControls();

		void showControls();

		void setSeekOffset(int offset);

		void setDuration(int progress);

		void setCutRange(float fgVolume, float bgVolume);

		void showSoundFile(long duration, long segment, CheapSoundFile file);

		void setTitleRes(int what);

		void showDuration(int what, long delay);

		void onSaveComplete();

		void openEditorForResult(Intent intent, int requestCode, int enterAnim, int exitAnim);

		void showTitle(String title);

		void showToast(String msg);

		void showToastRes(int resId);

		void showLoadingDialog(int msgTips, boolean cancelOutside, int id);

		void dismissLoadingDialog();
	}
}
