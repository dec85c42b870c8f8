package com.iflytek.musicplayer.streamplayer;

/**
 * Hears each decoded packet around its write to the audio track, and the end of playback.
 */
public interface PcmDataListener {
    void onBeforeWrite(AudioPacket packet);

    void onAfterWrite(AudioPacket packet);

    void onPlayComplete();
}
