package com.iflytek.uvoice.create.view;

import com.iflytek.domain.bean.BgMusic;

import java.util.ArrayList;

/**
 * 背景音乐选择页：BgMusicPresenter 把本地音乐扫描和选择的结果交给它显示
 */
public interface BgMusicView {
    void showBgMusic(BgMusic music);

    void showBgMusicList(ArrayList<BgMusic> musicList);

    void showLoading();

    void showMessage(int errCode, String errMsg);

    void showLocalMusic(ArrayList<BgMusic> musicList);

    void hideLoading();

    void showErrorCode(int state);

    void showEmpty();
}
