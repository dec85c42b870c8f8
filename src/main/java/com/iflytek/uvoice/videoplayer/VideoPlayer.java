/*
 * Wraps one Android MediaPlayer, registers itself for all five of its callbacks, keeps a numeric
 * state and forwards each callback to an optional VideoPlayerListener. reset, release and
 * setDataSource queue their MediaPlayer calls on one background thread, so those calls run in call
 * order but after the method has returned. start, pause, seekTo and the getters act on the player
 * directly on the caller's thread. A caller sets a data source, waits for onPrepared (state 3),
 * then calls start.
 */
package com.iflytek.uvoice.videoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.iflytek.common.util.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {


    // one worker runs reset, setDataSource and release in the order they are called
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private MediaPlayer player;
    /**
     * Values written here: 1 after init or reset, 2 once a source is set, 3 prepared, 4 started, 5
     * paused, 7 completed, 8 after an error, 9 after release; isPlaying reads only this field.
     */
    private int state;

    private VideoPlayerListener listener;

    public VideoPlayer() {
        init();
    }

    public int getState() {
        return state;
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public VideoPlayerListener getListener() {
        return listener;
    }

    private void init() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);

        state = 1;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    /**
     * When onError returns false, MediaPlayer goes on to call onCompletion, so state 8 marks that
     * case and the listener gets onError but no completion.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // a completion after an error only returns to the idle state
        if (state == 8) {
            state = 1;
        } else {
            state = 7;
            if (listener != null) {
                listener.onCompletion(mp);
            }
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (player != null) {
            // reset() sets state 1 and queues the player reset; state 8 is written after it so the
            // following onCompletion can tell an error from a normal end.
            reset();
            state = 8;
        }

        if (listener != null) {
            listener.onError(mp, what, extra);
        }

        // The listener's return value is not used; returning false lets MediaPlayer call
        // onCompletion next.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = 3;
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete(mp);
        }
    }

    public void start() {
        if (player != null) {
            player.start();
            state = 4;
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
            state = 5;
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (holder == null) {
            return;
        }
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    public void reset() {
        if (player != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {

                    player.reset();
                }
            });
            // The state changes at once, before the queued reset has run on the worker.
            state = 1;
        }
    }

    public void release() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The check runs on the worker, so a second queued release does nothing; until
                // this task runs, other methods still see the old player.
                if (player != null) {
                    player.release();
                    player = null;
                }
            }
        });

        // State 9 is set immediately, ahead of the actual release on the worker.
        state = 9;
    }

    public void setDataSource(final String url) {
        // URLs that StringUtils.isEmpty rejects are ignored and no task is queued.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        player.setDataSource(url);
                        // State 2 is written on the worker thread, and prepareAsync returns at
                        // once, so onPrepared later moves it to 3. If setDataSource throws, the
                        // state stays as it was and the exception is only printed.
                        state = 2;
                        player.prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    public boolean isPlaying() {
        // Uses the tracked state, not MediaPlayer.isPlaying, so this is false after pause,
        // completion, error or release.
        return state == 4;
    }

    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        // 0 once the release task has cleared the player.
        return 0;
    }

    public void seekTo(int i) {
        if (player != null) {
            player.seekTo(i);
        }
    }

    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }
}
