/*
 * Callbacks that VideoPlayer forwards from its MediaPlayer; VideoPlayer ignores the boolean that
 * onError returns.
 */
package com.iflytek.uvoice.videoplayer;

import android.media.MediaPlayer;

public interface VideoPlayerListener {

    void onPrepared(MediaPlayer mediaPlayer);
    void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);
    boolean onError(MediaPlayer mediaPlayer, int what, int extra);
    void onSeekComplete(MediaPlayer mediaPlayer);
    void onCompletion(MediaPlayer mediaPlayer);

}
