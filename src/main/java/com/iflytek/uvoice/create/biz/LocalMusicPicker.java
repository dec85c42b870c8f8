/*
 * Scans device audio, filters it into background music entries, caches the list and lets the user
 * pick one. AudioScanner callbacks can arrive off the main thread, so results are posted to the
 * inherited handler before musicList or listener2 are touched. Picking a file that exists copies
 * it into the background music directory and returns it to the Activity as the result; removal
 * updates both musicList and the cache.
 */
package com.iflytek.uvoice.create.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.HashUtil;
import com.iflytek.commonbizhelper.media.AudioInfo;
import com.iflytek.commonbizhelper.media.AudioScanner;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.uvoice.biz.PlaybackController;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocalMusicPicker extends PlaybackController implements
		AudioScanner.ScanListener {
	private AudioScanner audioScanner = null;
	private ArrayList<BgMusic> musicList;
	/**
	 * Default filter limits, replaced in the constructor when an app base config is cached.
	 */
	private int minDurationSec = 20;
	private int minSizeKb = 100;
	public int maxSizeMb = 20;

	public interface LocalMusicPickerListener {
		void onScanStarted();

		void onScanError(int aError, String aMessage);

		void onMusicListScanned(ArrayList<BgMusic> aMusicList);

		void onMusicChosen(BgMusic aMusic);

		void onMusicRemoved(BgMusic aMusic);

		void onScanFinished();

		void onCachedMusicLoaded(ArrayList<BgMusic> musics);
	}

	private LocalMusicPickerListener listener2;

	public LocalMusicPicker(Context aContext,
			LocalMusicPickerListener aListener) {
		super(aContext);
		listener2 = aListener;
		AppBaseConfigResult config = CacheForEverHelper.getAppBaseConfig();
		if (config != null) {
			minDurationSec = config.getLocmusic_duration_min();
			minSizeKb = config.getLocmusic_size_min();
			maxSizeMb = config.getLocmusic_size_max();
		}
	}

	/**
	 * Loads the cached list on the helper's executor and delivers it on handler. musicList takes
	 * the cached list on handler, unless a list is already held there.
	 */
	public void unregisterReceiver2() {
		CacheForEverHelper.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<BgMusic> cached = CacheForEverHelper.getLocalBgMusics();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (musicList == null) {
							musicList = cached;
						}
						if (listener2 != null) {
							listener2.onCachedMusicLoaded(musicList);
						}
					}
				});
			}
		});
	}

	/**
	 * A fresh scanner is created on every call; listener2 hears onScanStarted only after start
	 * returns.
	 */
	public void startScan(Context context) {
		audioScanner = new AudioScanner();
		audioScanner.start(context, this, true);
		if (listener2 != null) {
			listener2.onScanStarted();
		}
	}

	public void stopScan() {
		if (audioScanner != null) {
			audioScanner.stop();
			// Nulling the field makes repeated stopScan calls do nothing.
			audioScanner = null;
		}
	}

	@Override
	public void onAudioScanError(final int errorCode, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener2 != null) {
					listener2.onScanError(errorCode, message);
				}
			}
		});
	}

	@Override
	public void onAudiosScanned(final ArrayList<AudioInfo> audioList) {
		if (audioList != null && audioList.size() > 0) {
			// Reversed in place before posting, so the loop sees the scanner's order backwards.
			Collections.reverse(audioList);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A new list replaces any cached one; a null or empty scan yields an empty list
				// that is still cached and delivered.
				musicList = new ArrayList<BgMusic>();
				if (audioList != null && audioList.size() > 0) {
					for (AudioInfo item : audioList) { //过滤出符合要求的音频文件
						// With the defaults a file must run at least 20000 ms and weigh 102400 to
						// 20971520 bytes. Files under the app's current storage directory are
						// skipped.
						if (item.mPath != null
								&& !item.mPath.startsWith(StorageDirs
										.getInstance().getCurrentDir())
								&& item.mDuration >= minDurationSec * 1000
								&& item.mSize >= minSizeKb * 1024
								&& item.mSize <= maxSizeMb * 1024 * 1024) {
							BgMusic music = new BgMusic();
							// The id hashes the display name, so two files with the same name get
							// the same music_id.
							music.music_id = HashUtil
									.hash(item.mName);
							music.music_name = item.mName;
							// Milliseconds round to seconds: 20400 becomes 20.
							music.audio_duration = Math.round(item.mDuration / 1000f);
							music.audio_url = item.mPath;
							music.mType = 1;
							music.mLocalSrcPath = item.mPath;
							music.mSinger = item.mSinger;
							music.mSize = item.mSize;
							musicList.add(music);
						}
					}
					audioList.clear();
				}
				CacheForEverHelper.cacheLocalBgMusics(musicList);
				if (listener2 != null) {
					listener2.onMusicListScanned(musicList);
				}
				stopIfPlaying();
			}
		});
	}

	public void onAudioScanFinished() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener2 != null) {
					listener2.onScanFinished();
				}
			}
		});
	}

	public void selectMusic(BgMusic music) {
		if (FileUtil.exists(music.mLocalSrcPath)) {
			prepareMusicFile(music);
			Intent data = new Intent();
			// Requires context to be an Activity because of the casts; the chosen music comes back
			// under the "bgmusic" extra.
			data.putExtra("bgmusic", music);
			((Activity) context).setResult(Activity.RESULT_OK, data);
			((Activity) context).finish();
		} else {
			// When the source file is gone, nothing is copied and listener2 decides what to do.
			if (listener2 != null) {
				listener2.onMusicChosen(music);
			}
		}
	}

	public final static void prepareMusicFile(BgMusic music) {
		if (music != null) {
			// The copy is named by hashing the source path, so one source always maps to the same
			// file.
			music.mFilePath = StorageDirs.getInstance().getBgMusicDir()
					+ HashUtil.hash(music.mLocalSrcPath)
					+ ".mp3";
			// Skips copying when a file already exists there, so repeated picks reuse the earlier
			// copy.
			if (!FileUtil.exists(music.getFilePath())) {
				FileUtil.copyFile(new File(music.mLocalSrcPath), new File(
						music.getFilePath()));
			}
		}
	}
	
	public void removeMusic(BgMusic music) {
		if (musicList != null) {
			// The index is taken before removal; it is -1 when the item is absent, and then the
			// listener is still notified and the cache rewritten.
			int index = musicList.indexOf(music);
			musicList.remove(music);
			if (listener2 != null) {
				listener2.onMusicRemoved(music);
			}
			if (index == listType) {
				stopIfPlaying();
			}
			CacheForEverHelper.cacheLocalBgMusics(musicList);
		}
	}
}
