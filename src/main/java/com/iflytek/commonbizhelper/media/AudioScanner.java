/*
 * Queries the media store's external audio table on a new thread named "AudioScanner", newest
 * additions first, and turns each row into an AudioInfo. The listener is wrapped so a result
 * reaches it only if stop has not been called since its scan began, and the stopped flag also cuts
 * the row loop short. Both listener calls run on the scan thread, not on the caller's.
 */
package com.iflytek.commonbizhelper.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Lists the audio files of the device's media store on a worker thread.
 */
public class AudioScanner {
	/**
	 * Reported both when the query throws and when it returns no cursor.
	 */
	public static final int ERROR_QUERY = 1;

	private volatile boolean stopped;

	/**
	 * Bumped by stop; each scan captures the value when it starts, and its callbacks are dropped
	 * once the two differ.
	 */
	private volatile int generation;

	/**
	 * @param musicOnly true keeps only files the media store marks as music
	 */
	public void start(final Context context, final ScanListener listener, final boolean musicOnly) {
		stopped = false;
		final Context appContext = context.getApplicationContext();
		final int scanGeneration = generation;
		final ScanListener scanListener = listener == null ? null : new ScanListener() {
			@Override
			public void onAudioScanError(int errorCode, String message) {
				if (scanGeneration == generation) {
					listener.onAudioScanError(errorCode, message);
				}
			}

			@Override
			public void onAudiosScanned(ArrayList<AudioInfo> audioList) {
				if (scanGeneration == generation) {
					listener.onAudiosScanned(audioList);
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				scan(appContext, scanListener, musicOnly);
			}
		}, "AudioScanner").start();
	}

	/** Drops the result of a scan still running. */
	public void stop() {
		generation++;
		stopped = true;
	}

	private void scan(Context context, ScanListener listener, boolean musicOnly) {
		String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};
		// A null selection keeps every audio row.
		String selection = musicOnly ? MediaStore.Audio.Media.IS_MUSIC + " != 0" : null;
		Cursor c;
		try {
			c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					projection, selection, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
		} catch (RuntimeException e) {
			if (!stopped && listener != null) {
				listener.onAudioScanError(ERROR_QUERY, e.getMessage());
			}
			return;
		}
		if (c == null) {
			if (!stopped && listener != null) {
				listener.onAudioScanError(ERROR_QUERY, "no media store");
			}
			return;
		}
		ArrayList<AudioInfo> list = new ArrayList<>();
		try {
			while (!stopped && c.moveToNext()) {
				AudioInfo info = new AudioInfo();
				// Column indexes follow the projection's order: title, data path, artist,
				// duration, size.
				info.mName = c.getString(0);
				info.mPath = c.getString(1);
				info.mSinger = c.getString(2);
				info.mDuration = c.getLong(3);
				info.mSize = c.getLong(4);
				list.add(info);
			}
		} finally {
			c.close();
		}
		// A stop during the loop leaves a partial list, which is discarded here rather than
		// delivered.
		if (!stopped && listener != null) {
			listener.onAudiosScanned(list);
		}
	}

	public interface ScanListener {
		void onAudioScanError(int errorCode, String message);

		void onAudiosScanned(ArrayList<AudioInfo> audioList);
	}
}
