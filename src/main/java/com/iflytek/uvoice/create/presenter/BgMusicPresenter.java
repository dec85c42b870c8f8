/*
 * Connects the background-music screen to LocalMusicPicker. Public methods forward user actions
 * (scan, play, choose, remove, stop) to the picker, and the picker's scan, playback and choice
 * callbacks are passed on to BgMusicView. Every call first checks that the picker or the view is
 * not null. A scan reports through onScanStarted, then list results or an error, then
 * onScanFinished, which the view handles with showLoading, list display and hideLoading.
 */
package com.iflytek.uvoice.create.presenter;

import android.content.Context;

import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.uvoice.biz.PlaybackController;
import com.iflytek.uvoice.create.biz.LocalMusicPicker;
import com.iflytek.uvoice.create.view.BgMusicView;

import java.util.ArrayList;

public class BgMusicPresenter implements PlaybackController.PlaybackListener, LocalMusicPicker.LocalMusicPickerListener {

    private Context context;
    private BgMusicView view;

    private LocalMusicPicker musicBiz;

    public BgMusicPresenter(Context context, BgMusicView view) {
        this.context = context;
        // The presenter is passed to the picker's constructor and also set as its listener, so it
        // receives both PlaybackListener and LocalMusicPickerListener callbacks.
        musicBiz = new LocalMusicPicker(context, this);
        musicBiz.setListener(this);

        this.view = view;
    }

    /**
     * Only unregisters the picker's receiver; it neither stops playback nor calls the picker's
     * release, which reset does.
     */
    public void release() {
        if (musicBiz != null) {
            musicBiz.unregisterReceiver2();
        }
    }
    
    public void loadLocalMusic() {
        if (musicBiz != null) {
            musicBiz.startScan(context);
        }
    }
    
    public void stopPlayback() {
        if (musicBiz != null) {
            // The running scan is stopped before playback is stopped.
            musicBiz.stopScan();
            musicBiz.stopIfPlaying();
        }
    }
    
    public void playMusic(BgMusic music, int index) {
        // A null music or an empty mLocalSrcPath is ignored.
        if (musicBiz == null || music == null || !StringUtils.isNotEmpty(music.mLocalSrcPath)) {
            return;
        }
        
        // A path that no longer names an existing file is not played; the entry goes to the view's
        // showBgMusic instead.
        if (FileUtil.isFileExists(music.mLocalSrcPath)) {
            // local music
            musicBiz.play(music.mLocalSrcPath, index, 0);
        } else {
            if (view != null) {
                view.showBgMusic(music);
            }
        }
    }
    
    public void downloadMusic(BgMusic music) {
        if (musicBiz != null && music != null) {
            musicBiz.selectMusic(music);
        }
    }

    public void removeMusic(BgMusic music) {
        if (musicBiz != null && music != null) {
            musicBiz.removeMusic(music);
        }
    }
    
    @Override
    public void onCachedMusicLoaded(ArrayList<BgMusic> musicList) {
        if (view != null) {
            view.showBgMusicList(musicList);
        }
    }

    @Override
    public void onScanStarted() {
        if (view != null) {
            view.showLoading();
        }
    }

    @Override
    public void onScanError(int errCode, String errMsg) {
        if (view != null) {
            view.showMessage(errCode, errMsg);
        }
    }

    @Override
    public void onMusicListScanned(ArrayList<BgMusic> musicList) {
        if (view != null) {
            view.showLocalMusic(musicList);
        }
    }

    @Override
    public void onScanFinished() {
        if (view != null) {
            view.hideLoading();
        }
    }

    @Override
    public void onStateChanged(int state) {
        // The playback state goes to showErrorCode unchanged, so the view decides which states
        // count as errors.
        if (view != null) {
            view.showErrorCode(state);
        }
    }

    @Override
    public void onMusicChosen(BgMusic music) {
        if (view != null) {
            view.showBgMusic(music);
        }
    }

    @Override
    public void onMusicRemoved(BgMusic music) {
        if (view != null) {
            view.showEmpty();
        }
    }
    
    public void reset() {
        if (musicBiz != null) {
        	// release runs before stopIfPlaying, and the picker stays referenced afterwards, so
        	// later calls still reach it.
        	musicBiz.release();
            musicBiz.stopIfPlaying();
        }
    }

}
