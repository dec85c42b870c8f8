/*
 * Plays network TTS items, player type TypeNETTTS, through a StreamAudioPlayer, optionally copying
 * the stream into a local file. init builds the stream player on the given Handler and registers
 * this object for all eight of its callbacks. play casts the item to TtsItem, sets the output
 * file, then opens the URL and calls play. Each callback turns a stream-player event into the
 * matching PlayerListener call. The listener is read at each event, so it may be set or replaced
 * at any time, and a null listener silences events.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.streamplayer.StreamAudioPlayer;
import com.iflytek.musicplayer.streamplayer.StreamAudioPlayer.BufferListener;
import com.iflytek.musicplayer.streamplayer.StreamAudioPlayer.CompleteListener;
import com.iflytek.musicplayer.streamplayer.StreamAudioPlayer.DataEndListener;
import com.iflytek.musicplayer.streamplayer.StreamAudioPlayer.ErrorListener;
import com.iflytek.musicplayer.streamplayer.StreamAudioPlayer.PauseListener;
import com.iflytek.musicplayer.streamplayer.StreamAudioPlayer.PlayListener;
import com.iflytek.musicplayer.streamplayer.StreamAudioPlayer.PreparedListener;
import com.iflytek.musicplayer.streamplayer.StreamAudioPlayer.ResetListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 播放网络流转换成流播放
 * 
 * 
 */
public class CacheStreamPlayer extends AbstractPlayer implements
        BufferListener, CompleteListener, ErrorListener, PauseListener,
        PreparedListener, PlayListener, ResetListener, DataEndListener {

    /**
     * 流播放器
     */
    private StreamAudioPlayer streamPlayer;

    /**
     * 监听器
     */
    private PlayerListener listener;

    /**
     * TTS播放项
     */
    private TtsItem currentItem = null;

    /**
     * 上下文
     */
    private Context context;
    /**
     * Passed to every StreamAudioPlayer this class creates in init.
     */
    private Handler handler;

    /**
     * 构造方法
     * 
     * @param handler
     */
    public CacheStreamPlayer(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean supportsType(PlayerType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
        case TypeNETTTS:
            return true;
        default:
            return false;
        }
    }

    @Override
    public void init(Context context) {
        // Unlike CachePlayer, a second init releases the old stream player and builds a new one,
        // so anything it was playing is dropped.
        if (streamPlayer != null) {
            release();
        }
        this.context = context;
        streamPlayer = new StreamAudioPlayer(handler);
        
        // This one object receives all eight event kinds, which is why every callback below checks
        // listener for null before forwarding.
        streamPlayer.setBufferListener((BufferListener) this);
        streamPlayer.setCompleteListener((CompleteListener) this);
        streamPlayer.setPauseListener((PauseListener) this);
        streamPlayer.setErrorListener((ErrorListener) this);
        streamPlayer.setPreparedListener((PreparedListener) this);
        streamPlayer.setPlayListener((PlayListener) this);
        streamPlayer.setDataEndListener((DataEndListener) this);
        streamPlayer.setResetListener((ResetListener) this);
    }

    @Override
    public void release() {
        if (streamPlayer != null) {
            streamPlayer.release();
            streamPlayer = null;
        }
    }

    @Override
    public int play(PlayableItem item) {
        // Only items whose player type is TypeNETTTS pass this check, and the cast below requires
        // them to be TtsItem instances; item must be non-null.
        if (!supportsType(item.getPlayerType())) {
            Log.e("CacheStreamPlayer", "播放器不兼容");
            return -2;
        }

        if (streamPlayer == null) {
            Log.e("CacheStreamPlayer", "你还没有调用create方法，不能使用");
            return -5;
        }
        currentItem = (TtsItem) item;
        // 缓存流数据url
        String url = currentItem.getUrl();
        // getPath2 names the file the stream is copied to; with a null path no output stream is
        // installed for this play.
        setOutputFile(currentItem.getPath2());
        resetState();
        // With a null URL nothing is opened, and the return value is still 0.
        if (url != null) {
            streamPlayer.setPlayable(currentItem.isPlayable());
            streamPlayer.open(url, 1);
            // Playback does not start here. onPrepared calls start() once the source is prepared.
            streamPlayer.play();
        }

        return 0;
    }

    @Override
    public boolean pause() {

        if (streamPlayer != null) {
            return streamPlayer.pause();
        }

        return false;
    }

    @Override
    public boolean resume() {

        if (streamPlayer != null) {
            return streamPlayer.resume();
        }

        return false;
    }

    @Override
    public int seekTo(int position) {

        // The position is ignored for streams and 0 is returned.
        return 0;
    }

    @Override
    public int stop() {

        if (streamPlayer != null) {
            // Stop is carried out as a reset of the stream player, which is kept rather than
            // released, so play can be called again without init.
            streamPlayer.reset();
        }

        return 0;
    }

    @Override
    public void onStatusChanged(int oldStatus, int newStatus) {
        super.onStatusChanged(oldStatus, newStatus);
        resetState();
    }

    private void resetState() {
    }

    @Override
    public PlayState getState() {
        if (streamPlayer != null) {
            return streamPlayer.getState();
        }
        return PlayState.UNINIT;
    }

    @Override
    public void setListener(PlayerListener playerListener) {
        // Unlike CachePlayer, nothing is pushed to the stream player; the callbacks read this
        // field when events arrive.
        this.listener = playerListener;
    }

    @Override
    public int getDuration() {
        if (streamPlayer != null) {
            return streamPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getPosition() {
        if (streamPlayer == null) {
            return 0;
        }
        return streamPlayer.getCurrentPosition();
    }

    // 流内容加载实现接口回调
    @Override
    public void onBuffer(StreamAudioPlayer player, int percent) {
        if (listener != null) {
            listener.onBuffering(percent);
        }
    }

    @Override
    public void onComplete(StreamAudioPlayer player) {
        if (listener != null) {
            listener.onCompletion2();
        }
    }

    @Override
    public void onError(StreamAudioPlayer mp, int what, int extra) {
        if (listener != null) {
            // Only the what code is forwarded; extra is dropped.
            listener.onError3(what);
        }
    }

    @Override
    public void onPrepared(StreamAudioPlayer mp) {
        if (listener != null) {
            listener.onPrepared2();
        }
        // Starting playback is this callback's job. Once the stream player reports it is prepared,
        // the listener is told first, then start is called on the player that sent the event.
        mp.start();
    }

    /**
     * 设置输出文件
     * 
     * @param path
     */
    private void setOutputFile(String path) {
        FileOutputStream fos;
        try {
            if (path != null) {
                if (streamPlayer != null) {
                    // A FileNotFoundException, for example for a path in a missing directory, is
                    // printed, and play continues without an output file.
                    fos = new FileOutputStream(path);
                    streamPlayer.setOutputStream(fos);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlay(StreamAudioPlayer mp) {
        if (listener != null) {
            listener.onStarted();
        }

    }

    @Override
    public void onDataSourceEnd(StreamAudioPlayer mp) {
        if (listener != null) {
            listener.onStreamEnd();
        }
    }

    @Override
    public void onReset(StreamAudioPlayer mp) {
        if (listener != null) {
            // A reset is reported as a stop with false as its argument, the same value
            // PcmPlayer.stop passes.
            listener.onStopped(false);
        }
    }

    @Override
    public void onPaused(StreamAudioPlayer mp) {
        if (listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public int setVolume(int percent) {
        return 0;
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
