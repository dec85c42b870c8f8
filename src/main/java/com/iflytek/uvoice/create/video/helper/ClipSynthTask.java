/*
 * Keeps at most one TtsAudioManager run at a time: start stops any earlier run, builds a SynthInfo
 * from the clip and starts synthesis. The manager's callbacks clear synthTask and report to the
 * listener; onComplete also stores the audio path in the clip.
 */
package com.iflytek.uvoice.create.video.helper;

import android.content.Context;

import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.videocreate.Dubbing;
import com.iflytek.uvoice.helper.TtsAudioManager;

/**
 * 剪辑片段的配音合成：用片段的主播、语速和音量把片段的新文本合成为音频，
 * 写入clip.mFilePath（DubbingMixer把它按clip.begin混入配音）。
 * 一次合成一个片段，结果经SynthTaskListener报告（在合成线程上）。
 */
public class ClipSynthTask implements TtsAudioManager.SynthListener {

    public interface SynthTaskListener {
        void onClipDone();

        void onClipFailed();
    }

    private final Context context;
    private final SynthTaskListener listener;
    private TtsAudioManager synthTask;
    private Dubbing.Clip clip;

    public ClipSynthTask(Context context, SynthTaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start(Dubbing.Clip clip) {
        // The earlier run is stopped before the clip is replaced, so only one manager is held at
        // once.
        cancel();
        this.clip = clip;
        // A null clip is reported as a failure straight away and no synthesis starts.
        if (clip == null) {
            if (listener != null) {
                listener.onClipFailed();
            }
            return;
        }
        SynthInfo info = new SynthInfo();
        info.speaker_no = clip.anchor;
        info.speaking_text = clip.resource;
        // Speed and volume are handed to the synthesiser as strings.
        info.speaking_rate = String.valueOf(clip.speed);
        info.speaking_volumn = String.valueOf(clip.volumn);
        synthTask = new TtsAudioManager(context, info, null, false, this);
        synthTask.start();
    }

    public void cancel() {
        if (synthTask != null) {
            synthTask.stop();
            synthTask = null;
        }
    }

    @Override
    public void onComplete(String audioPath, String micAudioPath) {
        // Cleared so that a later cancel does not stop a run that has already finished.
        synthTask = null;
        if (clip != null) {
            clip.mFilePath = audioPath;
        }
        if (listener != null) {
            listener.onClipDone();
        }
    }

    @Override
    public void onError(int errCode) {
        synthTask = null;
        if (listener != null) {
            listener.onClipFailed();
        }
    }

    @Override
    public void onProgress(int progress) {
    }
}
