/*
 * Fetches audio from a MediaSource, decodes it on a background thread and writes the PCM to an
 * AudioTrack from a second thread. The public control calls (open, play, start, pause, resume,
 * reset, stop) are queued as tasks on one static single-thread executor, so they run one at a time
 * and in submission order. Source callbacks push raw bytes into inputQueue and parse the header
 * into audioParam, which builds the AudioTrack. DecodeThread turns input into decoded packets in
 * playQueue, and PlayThread drains them. State changes go to the supplied Handler, and
 * TimeoutHandler turns read or playback stalls into errors and resets.
 */
package com.iflytek.musicplayer.streamplayer;

import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iflytek.codec.AudioParam;
import com.iflytek.codec.BaseAudioDecoder;
import com.iflytek.musicplayer.LrcItem;
import com.iflytek.musicplayer.MusicPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StreamAudioPlayer implements MediaSource.SourceEventListener,
        MediaSource.SourceStatusListener, SourceDataListener {
    /**
     * Message codes for TimeoutHandler; handleMessage matches them by their literal values 100 and
     * 101, so both places must change together.
     */
    private static int TIMEOUT_PLAY = 100;
    private static int TIMEOUT_READ = 101;
    /**
     * Play-stall delay of 10 000 ms; the read timeout that arms on open is twice that, 20 000 ms.
     */
    private static int TIMEOUT_DELAY = 10 * 1000;
    private static int TIMEOUT_DELAY_READ = 2 * TIMEOUT_DELAY;
    /**
     * Static, so tasks from every player instance share this one worker thread and wait on each
     * other, including the blocking thread joins in cleanup.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 是否超时了
     */
    private boolean timedOut = false;
    /**
     * 循环数
     */
    private int loopCounter = 0;
    /**
     * 解码缓冲大小
     */
    private int decodeBlockSize = 0;
    /**
     * 解码后数据
     */
    private byte[] outputBuffer;
    /**
     * 播放时长
     */
    private int durationMs = 0;
    //播放起始时间
    private long playStartTime;
    //当前时间戳
    private long currentTimestamp = 0;
    //上一次时间戳
    private long previousTimestamp = 0;
    //已播放时长
    private int playedMillis;
    /**
     * 播放URL
     */
    private String url;
    /**
     * 文件长度
     */
    private long fileLength;
    //播放状态
    private MusicPlayer.PlayState playState = MusicPlayer.PlayState.UNINIT;
    /**
     * Set true only by prepareAndPlay after the source opens; start, pause, resume and reset do
     * nothing (or defer) while it is false.
     */
    private boolean opened = false;
    /**
     * 待执行的重置指令
     */
    private boolean pendingStart = false;
    /**
     * Set on source end, on play timeout, and cleared again by openSource and seek; it tells both
     * worker threads that no more input will arrive and stops packet pooling in recyclePacket.
     */
    private boolean dataEnded = false;
    /**
     * Set when a decode path returns, and preset by onPlayTimeout; PlayThread needs it, with
     * dataEnded and an empty inputQueue, before it treats empty polls as the end.
     */
    private boolean decodeFinished = false;
    /**
     * Set by stopPlayThread before interrupting; PlayThread then exits without posting completion,
     * and queueData drops data it was waiting to enqueue.
     */
    private boolean playCancelled = false;
    /**
     * 解码取消
     */
    private boolean decodeCancelled = false;
    /**
     * Pcm监听器
     */
    private PcmDataListener pcmListener = null;
    /**
     * 解码器
     */
    private BaseAudioDecoder decoder = null;
    /**
     * fmt信息解析器
     */
    private FormatParser formatInfo = null;
    /**
     * 媒体资源
     */
    private MediaSource source;
    /**
     * 完成监听
     */
    private CompleteListener completeListener;
    /**
     * 错误监听
     */
    private ErrorListener errorListener;
    /**
     * 解码线程
     */
    private DecodeThread decodeThread;
    /**
     * 播放线程
     */
    private PlayThread playThread;
    //缓冲监听
    private BufferListener bufferListener;
    //准备完成监听
    private PreparedListener preparedListener;
    //播放监听
    private PlayListener playListener;
    //暂停监听
    private PauseListener pauseListener;
    //重置监听
    private ResetListener resetListener;
    //数据结束监听
    private DataEndListener dataEndListener;
    //位置监听
    private PositionListener positionListener;
    //状态通知Handler
    private Handler handler;
    //超时Handle
    private TimeoutHandler timeoutHandler;
    /**
     * Lrc整合队列
     */
    private ArrayList<LrcItem> lrcItems;
    //输入数据
    private PacketQueue inputQueue;
    //播放数据
    private PacketQueue playQueue;
    //音频轨道
    private AudioTrack audioTrack;

    /**
     * Null until the header is parsed or the decoder supplies one; while null, queueData skips
     * backpressure and DataBufferInputStream waits before reading.
     */
    private AudioParam audioParam;
    /**
     * 输入文件类型
     */
    private int audioType = 0;
    /**
     * 是否开启本地缓存
     */
    private boolean cacheEnabled = true;
    //原始数据输出
    private OutputStream outputStream;

    /**
     * 是否正在播放
     */
    private boolean isPlaying = false;
    /**
     * 分块解码输入缓冲
     * */
    private byte[] chunkBuffer;

    /**
     * Set true by openSource and false by onSourceEnd.
     */
    private boolean sourceActive = true;
    /**
     * Becomes true after the first DataBufferInputStream read or on source end; while false, that
     * read waits for the header and then skips its bytes once.
     */
    private boolean firstReadDone = false;
    /**
     * Gains in the 0..1 scale AudioTrack uses; setVolume replaces these with percent / 100 and
     * createAudioTrack applies them when both are non-negative.
     */
    private float leftVolume = 5f;
    private float rightVolume = 5f;
    //缓冲阈值
    private int bufferThreshold = 256 * 1024 / 1024;
    //最大文件长度
    private int maxFileSize = 1024 * 1024;
    //输出状态
    private boolean writeFailed = false;
    /**
     * When true and no decoder exists, the next onDataReceived picks a decoder from the first
     * bytes; start sets it again so a restart can re-detect.
     */
    private boolean firstWrite = true;
    /**
     * 超时
     */
    private boolean timeoutArmed = false;
    //缓冲队列
    private List<AudioPacket> pendingPackets;
    /**
     * Pool of decoded packets for reuse, kept ordered by getOrder via insertReady; cleared by
     * cleanup(true) and seek.
     */
    private List<AudioPacket> readyPackets;
    /**
     * Set by seek; while true onSourceEnd does not call the data-end listener.
     */
    private boolean seeking = false;
    /**
     * When false, startInternal returns false, so data is fetched and written out but nothing is
     * played.
     */
    private boolean playable = true;

    /**
     * TimeoutHandler binds to the current thread's Looper when it is created, or to the main
     * Looper if this thread has none.
     */
    public StreamAudioPlayer(Handler mainHandler) {
        // Both pools exist before any callback can run; obtainPending and obtainReady synchronize
        // on these list objects.
        this.pendingPackets = new ArrayList<AudioPacket>();
        this.readyPackets = new ArrayList<AudioPacket>();
        this.timeoutHandler = new TimeoutHandler(this);
        this.handler = mainHandler;
        this.dataEnded = false;
        // Queues are created once here and only cleared afterwards, so prepareAndPlay's null
        // checks on them pass for the player's whole life.
        this.initQueues();
        // On API 14 and later the inputQueue size limit used by queueData goes from 256 to 10 *
        // 1024.
        if (Build.VERSION.SDK_INT >= 14) {
            this.bufferThreshold = 10 * 1024;
        }

    }

    /**
     * Runs on the TimeoutHandler's looper when PlayThread starved for 10 s. Marking data and
     * decoding finished lets PlayThread see the end condition and stop; timedOut keeps
     * onPlaybackFinished from calling the complete listener; closing the source stops further
     * input; error 2 is then reported.
     */
    private void onPlayTimeout() {
        Log.e("StreamAudioPlayer", "onPlayTimeOut: ");
        dataEnded = true;
        decodeFinished = true;
        timedOut = true;
        if (this.inputQueue != null) {
            this.inputQueue.clear();
        }
        if (this.source != null) {
            try {
                this.source.close();
            } catch (IOException e) {
            }
        }
        this.notifyError(2, -1);
    }

    /**
     * Called from PlayThread once per starvation episode; PlayThread removes the message as soon
     * as it writes another packet.
     */
    private void scheduleTimeout() {
        this.timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_PLAY, TIMEOUT_DELAY);
    }

    /**
     * Fires when no data at all arrived within 20 s of openSource; onDataReceived cancels it on
     * the first chunk.
     */
    private void onReadTimeout() {
        this.reset();
        this.notifyError(9, -1);
    }

    /**
     * The flag keeps repeated opens from stacking read-timeout messages; onDataReceived and
     * cleanup clear it.
     */
    private void armTimeout() {
        if (!this.timeoutArmed) {
            this.timeoutArmed = true;
            this.timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_READ, TIMEOUT_DELAY_READ);
        }
    }

    /**
     * Binding happens on the executor, so a following play() queued from the same thread always
     * sees url and audioType set.
     */
    public void open(String url, int audioType) {
        executor.execute(new LoadTask(url, audioType));
    }

    /**
     * Types 0 and 4 skip binding here; for those the decoder is chosen later from the MIME type in
     * onSourceOpened or from the first bytes in onDataReceived. Any exception is printed and
     * swallowed, leaving earlier fields as they were.
     */
    public void loadSource(String url, int audioType) {
        try {
            this.url = url;
            this.audioType = audioType;
            this.decodeBlockSize = 0;
            if ((this.audioType != 0) && (this.audioType != 4)) {
                DecoderRegistry.DecoderBinding bind = DecoderRegistry.getInstance().findBinding(this.audioType);
                if (bind != null) {
                    this.formatInfo = bind.getFormatParser();
                    this.decoder = bind.getDecoder();
                    initDecodeBuffers();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passed to MediaSource.open by openSource, so it only affects sources opened afterwards.
     */
    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    /**
     * A stream that is not playable is still fetched (and written to the output stream) but
     * never started.
     */
    public void setPlayable(boolean playable) {
        // Checked only in startInternal; pause, resume and seek do not consult it.
        this.playable = playable;
    }

    /**
     * Volume in percent for both channels; applied at once when the track exists, else when it
     * is created. Returns whether a track took it.
     */
    public boolean setVolume(int percent) {
        // Example: percent 80 gives 0.8f on both channels; without a track the values wait for
        // createAudioTrack.
        this.leftVolume = this.rightVolume = percent / 100f;
        AudioTrack track = this.audioTrack;
        if (track != null) {
            track.setStereoVolume(this.leftVolume, this.rightVolume);
            return true;
        }
        return false;
    }

    /**
     * Milliseconds played: the finished PLAYING spans plus the running one.
     */
    public int getCurrentPosition() {
        // Example: playedMillis 4000 and playStartTime set 1500 ms ago while PLAYING gives 5500;
        // in any other state only the stored 4000 is returned.
        if (this.playState == MusicPlayer.PlayState.PLAYING && this.playStartTime > 0) {
            return this.playedMillis + (int) (System.currentTimeMillis() - this.playStartTime);
        }
        return this.playedMillis;
    }

    /**
     * Stops playback and frees the track, source and decoder; the player is not used again.
     */
    public void release() {
        // Only queues a StopTask, so resources are freed later on the executor thread, not before
        // this returns.
        stop();
    }

    /**
     * The previous stream is closed, and closeOutput also runs on reset, stop, seek and source
     * end, so the caller must set a new stream for each session.
     */
    public void setOutputStream(OutputStream stream) {
        if (this.outputStream != null) {
            this.closeOutput();
        }
        this.outputStream = stream;
    }

    /**
     * Zero until a header or the decoder reports a duration.
     */
    public int getDuration() {
        return durationMs;
    }

    /**
     * Timestamp of the packet written just before the current one; PlayThread shifts
     * currentTimestamp into it per packet and prepareAndPlay and startInternal zero it.
     */
    public int getPreviousTimestamp() {
        return (int) previousTimestamp;
    }

    /**
     * Called from PlayThread around each AudioTrack.write and once when playback runs out.
     */
    public void setPcmListener(PcmDataListener listener) {
        this.pcmListener = listener;
    }

    /**
     * Always returns true; the real result of prepareAndPlay is only visible through state
     * messages and listeners.
     */
    public boolean play() {
        executor.execute(new PlayTask());
        return true;
    }


    /**
     * Runs on the executor. It opens the source once; a second call after opened returns true
     * without reopening. On success state becomes PREPARE, and playback still needs start().
     */
    public boolean prepareAndPlay() {
        try {
            // url comes from loadSource, so open() must have been queued before play().
            if (this.url == null || this.inputQueue == null || this.playQueue == null) {
                return false;
            } else {
                previousTimestamp = 0;
                if (opened) {
                    return true;
                } else if (openSource() != 0) {
                    return false;
                } else {
                    opened = true;
                    // A reset requested before the source opened is performed now instead of
                    // preparing; the call then reports false.
                    if (pendingStart) {
                        pendingStart = false;
                        //执行待处理的重置
                        this.reset();
                        return false;
                    } else {
                        this.setState(MusicPlayer.PlayState.PREPARE);
                        // The decode thread starts here only if the header is already parsed;
                        // otherwise onDataReceived or beginPlayback starts it later.
                        if (this.formatInfo != null && this.formatInfo.isReady()) {
                            startDecodeThread();
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns true; teardown happens in stopInternal on the executor.
     */
    public boolean stop() {
        executor.execute(new StopTask());
        return true;
    }

    /**
     * When opened, resetInternal joins both worker threads first, so the track and decoder are
     * released only after nothing is using them. Exceptions are printed and true is still
     * returned.
     */
    public boolean stopInternal() {
        try {
            this.resetInternal(false);
            this.releaseAudioTrack();
            this.closeSource();
            this.opened = false;
            setState(MusicPlayer.PlayState.UNINIT);
            if (this.decoder != null) {
                this.decoder.release();
                this.decoder = null;
            }
            this.formatInfo = null;
            this.audioParam = null;
            this.closeOutput();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Flags are cleared on the caller's thread before the task is queued, so a reset deferred
     * earlier is dropped and the next data chunk may re-detect the decoder.
     */
    public boolean start() {
        this.pendingStart = false;
        this.firstWrite = true;
        executor.execute(new StartTask());
        return true;
    }

    /**
     * Needs opened and playable; logs and notifies the play listener even when the state was not
     * PREPARE or PAUSED.
     */
    private boolean startInternal() {
        try {
            if (!this.opened || !this.playable) {
                return false;
            } else {
                Log.e("StreamAudioPlayer", "开始播放 = " + this.playState);
                // Cases fall through: PREPARE zeroes both timestamps, then joins PAUSED in
                // switching to PLAYING and starting the threads, and every path ends at the
                // play-listener call.
                switch (this.playState) {
                    case PREPARE:
                        currentTimestamp = 0;
                        previousTimestamp = 0;
                    case PAUSED:
                        setState(MusicPlayer.PlayState.PLAYING);
                        this.beginPlayback();
                    default:
                        if (this.playListener != null) {
                            this.playListener.onPlay(this);
                        }
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The PLAYING check happens on the caller's thread, so a pause issued before a queued start
     * has run is ignored.
     */
    public boolean pause() {
        if (!this.opened) {
            return false;
        } else {
            if (this.playState == MusicPlayer.PlayState.PLAYING) {
                executor.execute(new PauseTask());
            }
            return true;
        }
    }

    /**
     * The running span is added to playedMillis before the state changes, keeping
     * getCurrentPosition steady while paused. cleanup(false) stops only the play thread; decoding
     * and the queues keep going, so resume continues from the next queued packet.
     */
    public boolean pauseInternal() {
        try {
            if (!this.opened) {
                return false;
            } else {
                if (this.playState == MusicPlayer.PlayState.PLAYING) {
                    if (this.playStartTime > 0) {
                        this.playedMillis += System.currentTimeMillis() - this.playStartTime;
                    }
                    setState(MusicPlayer.PlayState.PAUSED);
                    this.cleanup(false);
                    if (this.pauseListener != null) {
                        this.pauseListener.onPaused(this);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Also drops any deferred reset before queuing the task.
     */
    public boolean resume() {
        this.pendingStart = false;
        executor.execute(new ResumeTask());
        return true;
    }

    /**
     * Only a PAUSED player resumes; the decode thread was never stopped, so only the play thread
     * is restarted.
     */
    private boolean resumeInternal() {
        try {
            if (!this.opened) {
                return false;
            } else {
                Log.e("StreamAudioPlayer", "重新开始播放 = " + this.playState);
                if (this.playState == MusicPlayer.PlayState.PAUSED) {
                    setState(MusicPlayer.PlayState.PLAYING);
                    Log.e("StreamAudioPlayer", "重新启动播放线程");
                    this.startPlayThread();
                    if (this.playListener != null) {
                        this.playListener.onPlay(this);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Before the source is open the reset is only recorded; prepareAndPlay performs it right after
     * opening.
     */
    public boolean reset() {
        if (!this.opened) {
            this.pendingStart = true;
            return false;
        } else {
            executor.execute(new ResetTask());
            return true;
        }
    }

    /**
     * Stops both threads, empties queues and pools, drops the decode buffers and closes the source
     * and output stream; opened is left true.
     */
    public boolean resetInternal(boolean checkState) {
        try {
            if (!this.opened) {
                this.pendingStart = true;
                return false;
            } else {
                this.setState(MusicPlayer.PlayState.READY);
                this.cleanup(true);
                if (this.resetListener != null) {
                    this.resetListener.onReset(this);
                }
                this.outputBuffer = null;
                this.chunkBuffer = null;
                this.closeSource();
                this.closeOutput();
                System.gc();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取播放状态
     *
     * @return
     */
    public MusicPlayer.PlayState getState() {
        return this.playState;
    }

    /**
     * isPlaying is set only while PlayThread is writing packets, so buffering or a starved queue
     * reports false even in PLAYING.
     */
    public boolean isPlaying() {
        return isPlaying && (this.playState == MusicPlayer.PlayState.PLAYING || this.playState == MusicPlayer.PlayState.PREPARE);
    }


    /**
     * Posts message 16 with the new state as obj; onPlaybackFinished, onPlayComplete and
     * PlayThread also assign playState directly, and those changes post nothing.
     */
    private synchronized void setState(MusicPlayer.PlayState state) {
        this.playState = state;
        //发送运行状态
        if (this.handler != null) {
            this.handler.obtainMessage(16, 0, 0, this.playState).sendToTarget();
        }
    }

    /**
     * 创建Track
     * @throws Exception
     */
    private void createAudioTrack() throws Exception {
        // Called from applyAudioParam once the header is known; any exception from the AudioTrack
        // constructor goes back there and becomes error -1.
        int sampleRate = this.audioParam.getSampleRate();
        int channelCount = this.audioParam.getChannel();
        int format = this.audioParam.getFormat();
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelCount, format);
        //缓冲区为2倍的最小区
        this.audioTrack = new AudioTrack(3, sampleRate, channelCount, format, minBufferSize * 2, 1);
        if (this.leftVolume >= 0f && this.rightVolume >= 0f) {
            this.audioTrack.setStereoVolume(this.leftVolume, this.rightVolume);
        }

    }

    /**
     * Stop comes before release; the field is nulled so a later setVolume returns false instead of
     * touching a released track.
     */
    private void releaseAudioTrack() {
        if (this.audioTrack != null) {
            this.audioTrack.stop();
            this.audioTrack.release();
            this.audioTrack = null;
        }

    }

    /**
     * 启动播放线程
     */
    private void startPlayThread() {
        // A live, uncancelled thread is reused, so repeated start or resume calls do not create a
        // second writer.
        if (this.playThread == null || this.playCancelled) {
            this.playCancelled = false;
            this.playThread = new PlayThread();
            playThread.start();
        }

    }

    /**
     * 启动解码线程
     */
    private void startDecodeThread() {
        // Reads as decodeThread == null || (decodeCancelled && decoder != null): a first thread
        // always starts, and a cancelled one is replaced only when a decoder exists.
        if (this.decodeThread == null || this.decodeCancelled && this.decoder != null) {
            this.decodeFinished = false;
            this.decodeCancelled = false;
            this.decodeThread = new DecodeThread();
            decodeThread.start();
        }

    }

    /**
     * Decoding must be running before the player thread can receive packets; startDecodeThread
     * does nothing if it already is.
     */
    private void beginPlayback() {
        this.onBeginPlay();
        this.startDecodeThread();
        Log.e("StreamAudioPlayer", "启动播放线程");
        this.startPlayThread();
    }

    /**
     * The field is cleared before joining, so startPlayThread called afterwards creates a fresh
     * thread; join blocks the calling executor task until the thread exits.
     */
    private void stopPlayThread() {
        PlayThread thread = this.playThread;
        this.playThread = null;
        if (thread != null) {
            this.playCancelled = true;
            thread.interrupt();

            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * stopDecode is called first so a decoder blocked inside startDecode can return before the
     * interrupt and join.
     */
    private void stopDecodeThread() {
        BaseAudioDecoder tmpDecoder = this.decoder;
        if (tmpDecoder != null) {
            tmpDecoder.stopDecode();
        }
        Thread thread = this.decodeThread;
        this.decodeThread = null;
        if (thread != null) {
            this.decodeCancelled = true;
            thread.interrupt();

            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With false (pause) only playback stops and buffered data is kept; with true decoding also
     * stops and queues and pools are emptied. All timeout messages are dropped in both cases.
     */
    private void cleanup(boolean checkedOut) {
        this.stopPlayThread();
        this.onCleanup();
        this.timeoutHandler.removeCallbacksAndMessages((Object) null);
        this.timeoutArmed = false;
        if (checkedOut) {
            this.stopDecodeThread();
            this.inputQueue.clear();
            this.playQueue.clear();
            synchronized (this.pendingPackets) {
                this.pendingPackets.clear();
            }
            this.readyPackets.clear();
        }
    }

    /**
     * Posted to the handler by PlayThread after a natural end, so it runs on the handler's thread;
     * the complete listener is skipped when the end came from onPlayTimeout.
     */
    private void onPlaybackFinished() {
        this.playState = MusicPlayer.PlayState.READY;
        this.cleanup(true);
        this.outputBuffer = null;
        this.chunkBuffer = null;
        System.gc();
        if (this.completeListener != null && !this.timedOut) {
            this.completeListener.onComplete(this);
        }
    }

    /**
     * Fallback used by the decode paths: when the parser is ready but no header param was applied,
     * the decoder's own AudioParam creates the track.
     */
    private void ensureAudioParam() {
        if (this.formatInfo != null && this.formatInfo.isReady()) {
            if (this.audioParam == null) {
                AudioParam param = this.decoder.getAudioParam();
                if (param != null) {
                    this.applyAudioParam(param);
                }
            }
        }
    }

    /**
     * Called from PlayThread when writing throws; unless paused, the state goes back to PREPARE so
     * start can play again.
     */
    public void onPlayComplete() {
        this.cleanup(true);
        if (this.playState != MusicPlayer.PlayState.PAUSED) {
            this.setState(MusicPlayer.PlayState.PREPARE);
            this.playState = MusicPlayer.PlayState.PREPARE;
        }
        Log.d("StreamAudioPlayer", "PlayAudio onPlayComplete ...");
    }

    /**
     * 放入待解码数据
     * @param data
     * @param length
     */
    public void queueData(byte[] data, int length) {
        // Backpressure applies only after the header is parsed; before that every chunk is queued
        // so the header bytes can gather. While inputQueue.size() exceeds bufferThreshold, the
        // source callback thread sleeps in 100 ms steps, stopping early on interrupt or cancel;
        // data arriving after playCancelled is dropped.
        if (this.audioParam != null) {
            int size;
            for (size = this.inputQueue.size(); !this.playCancelled && !Thread.interrupted() && size > this.bufferThreshold; size = this.inputQueue.size()) {
                Log.e("StreamAudioPlayer", "超标，正在等待：addRawDataItem::size=" + size);
                if (!this.waitMillis(100L)) {
                    break;
                }
            }
            if (!this.playCancelled) {
                this.inputQueue.offer(obtainPending(data, length));
            }
        } else {
            this.inputQueue.offer(obtainPending(data, length));
        }


    }

    /**
     * 数据Open回调
     *
     * @param mimeType
     */
    @Override
    public void onSourceOpened(String mimeType) {
        // Runs when the source reports its MIME type. A failed lookup or exception leaves decoder
        // or formatInfo null, which the check below turns into error 10; type 4 needs no decoder.
        try {
            if (this.audioType != 4 && this.formatInfo == null) {
                DecoderRegistry.DecoderBinding bind = DecoderRegistry.getInstance().findBinding(mimeType);
                this.decoder = bind.getDecoder();
                this.formatInfo = bind.getFormatParser();
                this.initDecodeBuffers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.audioType == 4 || (this.decoder != null && this.formatInfo != null)) {
            return;
        }
        Log.e("StreamAudioPlayer", "创建解码器失败");
        this.notifyError(10, -1);
    }

    /**
     * The block size comes from the decoder unless set already; chunkBuffer holds one block so
     * decodeLoop can split larger input packets.
     */
    private void initDecodeBuffers() {
        if (this.decodeBlockSize == 0) {
            this.decodeBlockSize = this.decoder.getBufferSize();
        }
        int bufferSize = this.decoder.getOutputBufferSize(this.decodeBlockSize);
        this.outputBuffer = new byte[bufferSize];
        this.chunkBuffer = new byte[this.decodeBlockSize];
    }

    /**
     * The index is ignored; data goes through the two-argument path.
     */
    @Override
    public void onDataReceived(byte[] buffer, int size, int index) {
        this.onDataReceived(buffer, size);
    }

    /**
     * Each chunk cancels the read timeout, is copied to the output stream, may pick the decoder,
     * is queued for decoding and may complete header parsing.
     */
    @Override
    public void onDataReceived(byte[] data, int length) {
        // Fixed eight-byte pattern compared with the start of the first chunk.
        byte[] buffer = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 32, (byte) 102, (byte) 116, (byte) 121, (byte) 112};


        if (this.timeoutArmed) {
            this.timeoutHandler.removeMessages(TIMEOUT_READ);
            this.timeoutArmed = false;
        }
        //写入文件
        this.writeOutput(data, length);
        // Clamp so queueData never describes more bytes than the array holds.
        if (length > data.length) {
            length = data.length;
        }
        // Detection only runs on the first chunk after a start and only when no decoder was bound
        // by loadSource or onSourceOpened.
        if (firstWrite && this.decoder == null) {
            firstWrite = false;
            try {
                // A first chunk of eight bytes or fewer skips detection, so with no decoder it
                // ends in error 10.
                if (data.length > 8) {
                    for (int i = 0; i < 8; ++i) {
                        if (data[i] != buffer[i]) {
                            // Any differing byte selects type 3; a full match keeps the audioType
                            // given to open.
                            audioType = 3;
                            break;
                        }
                    }

                    // Zeroed so initDecodeBuffers takes the newly bound decoder's own block size.
                    decodeBlockSize = 0;
                    DecoderRegistry.DecoderBinding bind = DecoderRegistry.getInstance().findBinding(audioType);
                    if (bind != null) {
                        this.formatInfo = bind.getFormatParser();
                        this.decoder = bind.getDecoder();
                        initDecodeBuffers();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.decoder == null || this.formatInfo == null) {
                Log.e("StreamAudioPlayer", "创建解码器失败");
                this.notifyError(10, -1);
            }
            //开启解码线程
            startDecodeThread();
        }
        this.queueData(data, length);
        int bufferedBytes = this.inputQueue.getBufferedBytes();
        // Header parsing starts once 2048 bytes are buffered and stops being attempted once
        // audioParam is set.
        if ((this.audioParam == null) && (this.formatInfo != null) && (!this.formatInfo.isReady())) {
            try {
                this.tryParseFormat(bufferedBytes);
            } catch (IOException e) {
                e.printStackTrace();
                // A bad header is fatal only once the whole file is buffered or more than
                // maxFileSize (1 MiB) arrived without a valid one; otherwise the next chunk
                // retries. Example: fileLength 400 000 with 400 000 buffered closes the source and
                // reports -1.
                if (bufferedBytes >= this.fileLength && fileLength > 0 || bufferedBytes > this.maxFileSize) {
                    if (this.source != null) {
                        try {
                            this.source.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                    Log.e("devuser", "文件没有有效头");
                    this.notifyError(-1, -1);
                }
            }
        }
    }

    @Override
    public void onSourceStalled() {

    }

    @Override
    public void onSourceProgress(int progress) {

    }

    /**
     * Marks the end for both worker threads, and firstReadDone keeps DataBufferInputStream from
     * waiting for a header. tryParseFormat(-1) forces a parse of whatever is buffered, and failure
     * resets with error 9. The data-end listener is skipped if writing the raw copy failed or a
     * seek happened.
     */
    @Override
    public void onSourceEnd() {
        Log.v("StreamAudioPlayer", "onDataSourceEnd: 数据下载完成了");
        this.dataEnded = true;
        this.sourceActive = false;
        this.firstReadDone = true;
        synchronized (this.pendingPackets) {
            this.pendingPackets.clear();
        }
        this.closeOutput();
        try {
            this.tryParseFormat(-1);
        } catch (IOException e) {
            e.printStackTrace();
            this.failPlayback();
        }
        if (this.dataEndListener != null && !this.writeFailed && !this.seeking) {
            this.dataEndListener.onDataSourceEnd(this);
        }
    }

    /**
     * Same reset-and-error-9 path as onReadTimeout, used when parsing fails at source end.
     */
    private void failPlayback() {
        this.reset();
        this.notifyError(9, -1);
    }

    /**
     * Shares the object monitor with setState. A negative size forces an attempt; otherwise at
     * least 2048 buffered bytes are needed. Example: 1500 does nothing, 3000 or -1 parses
     * peekHeader. A null result throws, which callers treat as a corrupt file.
     */
    private void tryParseFormat(int size) throws IOException {
        synchronized (this) {
            if (this.audioParam == null && this.formatInfo != null) {
                if (size < 0 || size >= 0 && size >= 2048) {
                    AudioParam param = this.formatInfo.parseHeader(this.inputQueue.peekHeader());
                    if (param == null) {
                        throw new IOException("文件被破坏");
                    }
                    this.applyAudioParam(param);
                }
            }
        }

    }

    @Override
    public void onSourceReady() {
    }

    /**
     * Error 0 is reported only when no decoded audio is waiting; otherwise playback continues from
     * playQueue and may later hit the play timeout.
     */
    @Override
    public void onNetworkError(int what) {
        Log.e("StreamAudioPlayer", "网络连接出错");
        if (this.playQueue == null || this.playQueue.isEmpty()) {
            this.notifyError(0, -1);
        }
    }

    /**
     * Used by the duration calculation and by the bad-header check; while it is 0, only the
     * maxFileSize limit ends header retries.
     */
    @Override
    public void onFileLength(long length) {
        this.fileLength = length;
        Log.e("StreamAudioPlayer", "文件长度：" + this.fileLength);
    }

    public void setCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    public void setPauseListener(PauseListener listener) {
        this.pauseListener = listener;
    }

    public void setBufferListener(BufferListener listener) {
        this.bufferListener = listener;
    }

    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    public void setResetListener(ResetListener listener) {
        this.resetListener = listener;
    }

    public void setDataEndListener(DataEndListener listener) {
        this.dataEndListener = listener;
    }

    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }

    /**
     * Every call here passes what = -1. Codes used here: 0 network with nothing decoded, 2 play
     * timeout, 9 read timeout, parse failure at source end or PlayThread failure, 10 no decoder,
     * -1 bad header or AudioTrack failure.
     */
    private void notifyError(int error, int what) {
        if (this.errorListener != null) {
            this.errorListener.onError(this, error, what);
        }

    }

    /**
     * The field is cleared in finally, so a failing close still detaches the stream and later
     * writes are skipped.
     */
    private void closeOutput() {
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                this.outputStream = null;
            }
        }

    }

    /**
     * A failed write sets writeFailed, which suppresses the data-end listener; later chunks still
     * attempt writes.
     */
    private void writeOutput(byte[] data, int length) {
        if (this.outputStream != null) {
            try {
                this.outputStream.write(data, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
                this.writeFailed = true;
            }
        }

    }

    /**
     * Nulling the field makes openSource create a new source from the factory next time.
     */
    private void closeSource() {
        if (this.source != null) {
            try {
                this.source.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.source = null;
        }

    }

    /**
     * Reuses a source given through setSource or builds one from url, then resets the per-stream
     * flags and registers this object for all three callback kinds before opening. Returns 0 on
     * success and -1 when no source exists or open throws; the read timeout is armed only on
     * success.
     */
    private int openSource() {
        if (this.source == null) {
            this.source = SourceFactory.getInstance().createSource(this.url);
        }

        if (this.source == null) {
            return -1;
        } else {
            this.writeFailed = false;
            this.dataEnded = false;
            this.sourceActive = true;
            this.firstReadDone = false;
            this.source.setDataListener(this);
            this.source.setStatusListener(this);
            this.source.setEventListener(this);
            this.source.setLrcItems(this.lrcItems);

            try {
                Log.e("StreamAudioPlayer", "正在缓冲:" + url);
                // 4096 is the open size when no decoder has set a block size yet.
                if (this.decodeBlockSize == 0) {
                    this.decodeBlockSize = 4096;
                }

                this.source.open(this.url, this.decodeBlockSize, this.cacheEnabled);
                this.armTimeout();
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * 初始化队列
     */
    private void initQueues() {
        // playQueue is given a maximum size of 16; the decode paths retry offer every 100 ms until
        // it takes a packet.
        this.inputQueue = new PacketQueue();
        this.playQueue = new PacketQueue();
        this.playQueue.setMaxSize(16);
    }

    /**
     * Duration comes from the parser using fileLength. If the AudioTrack cannot be built, error -1
     * is reported and the prepared listener is not called, although audioParam stays set.
     */
    private void applyAudioParam(AudioParam param) {
        this.audioParam = param;
        this.durationMs = this.formatInfo.calcDuration(this.audioParam, this.fileLength);
        Log.e("StreamAudioPlayer", "Duration: " + this.durationMs);

        try {
            Log.e("StreamAudioPlayer", "创建AudioTrack");
            this.createAudioTrack();
        } catch (Exception e) {
            e.printStackTrace();
            this.notifyError(-1, -1);
            return;
        }

        if (this.preparedListener != null) {
            this.preparedListener.onPrepared(this);
        }

    }

    /**
     * Reaches the buffer listener, not the position listener; PlayThread calls it with 0 when the
     * queue has run dry while playing.
     */
    private void notifyPosition(int bytes) {
        if (this.bufferListener != null) {
            this.bufferListener.onBuffer(this, bytes);
        }

    }

    /**
     * Decodes input packets one at a time, taking input only while playQueue has room. Packets up
     * to decodeBlockSize go to the decoder whole; larger ones are fed in block-sized pieces
     * through chunkBuffer. The loop ends on cancel or once data has ended and inputQueue is empty,
     * and decodeFinished is then set.
     */
    private void decodeLoop() {
        if (this.decoder == null) {
            return;
        }
        while (!this.decodeCancelled) {
            if (!this.playQueue.isFull() && !this.inputQueue.isEmpty()) {
                AudioPacket packet = this.inputQueue.poll();
                if (packet != null) {
                    byte[] data = packet.getData();
                    if (data != null && data.length > 0) {
                        if (data.length <= this.decodeBlockSize) {
                            int length = this.decoder.decodeFrame(data, data.length, this.outputBuffer, false);
                            if (this.outputBuffer != null && length > 0) {
                                this.ensureAudioParam();
                                AudioPacket pcmPacket = this.obtainReady(this.outputBuffer, length);
                                pcmPacket.setProgress(this.decoder.getDecodeProgress());

                                // Waits for the play thread to free space; an interrupt during the
                                // wait cancels decoding.
                                while (!this.decodeCancelled && !this.playQueue.offer(pcmPacket)) {
                                    Log.e("StreamAudioPlayer", "填充满了，正在等待");
                                    if (!this.waitMillis(100L)) {
                                        this.decodeCancelled = true;
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Example: decodeBlockSize 4096 and a 10 000-byte packet decode as
                            // pieces of 4096, 4096 and 1808, each producing its own output packet.
                            int pos = 0;

                            int totalLength;
                            for (totalLength = 0; pos < data.length; ) {
                                int leftSize = data.length - pos;
                                if (leftSize > this.decodeBlockSize) {
                                    leftSize = this.decodeBlockSize;
                                }

                                System.arraycopy(data, pos, this.chunkBuffer, 0, leftSize);
                                pos += leftSize;
                                int length = data.length;
                                int curOutputLength = this.decoder.decodeFrame(this.chunkBuffer, leftSize, this.outputBuffer, false);
                                if (curOutputLength > 0) {
                                    this.ensureAudioParam();
                                    totalLength += curOutputLength;
                                    AudioPacket pcmPacket = this.obtainReady(this.outputBuffer, curOutputLength);
                                    pcmPacket.setProgress(this.decoder.getDecodeProgress());

                                    while (!this.decodeCancelled && !this.playQueue.offer(pcmPacket)) {
                                        Log.e("StreamAudioPlayer", "填充满了，正在等待");
                                        if (!this.waitMillis(100L)) {
                                            this.decodeCancelled = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The input packet goes back to the pending pool whether or not it produced
                // output.
                this.recyclePacket(packet);
            } else {
                // Only exit when nothing more can arrive; otherwise idle 100 ms and poll again.
                if (this.dataEnded && this.inputQueue.isEmpty()) {
                    this.decodeCancelled = true;
                    break;
                }
                this.waitMillis(100L);
            }
        }

        this.decodeFinished = true;
        Log.d("StreamAudioPlayer", "DecodeThread complete...");
    }

    /**
     * The decoder pulls input from DataBufferInputStream and pushes output into
     * DecodedOutputStream; startDecode blocks until it ends or stopDecode is called.
     */
    private void decodeStream() {
        if (this.decoder == null) {
            return;
        }
        this.decoder.setInputStream(new DataBufferInputStream());
        this.decoder.setOutputStream(new DecodedOutputStream());
        int retCode = this.decoder.startDecode();
        Log.e("StreamAudioPlayer", "startDecoderLoop返回值：" + retCode);
        this.decodeFinished = true;
        Log.d("StreamAudioPlayer", "DecodeThread complete...");
    }

    /**
     * Returns false on interrupt; the caught exception clears the thread's interrupt flag, so
     * callers that ignore the result keep looping.
     */
    private boolean waitMillis(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * A pooled packet for which matches(data, size) holds is taken out of the pool and returned
     * instead of a new one.
     */
    private AudioPacket obtainPending(byte[] data, int size) {
        synchronized (this.pendingPackets) {
            int length = this.pendingPackets.size();

            for (int i = 0; i < length; ++i) {
                AudioPacket item = this.pendingPackets.get(i);
                if (item.matches(data, size)) {
                    this.pendingPackets.remove(i);
                    return item;
                }
            }
        }

        return new AudioPacket(data, size);
    }

    /**
     * Pooling stops once dataEnded is set, so the pool cannot grow after the source finishes.
     */
    private void recyclePacket(AudioPacket item) {
        if (item != null && !this.dataEnded) {
            synchronized (this.pendingPackets) {
                this.pendingPackets.add(item);
            }
        }

    }

    /**
     * Same reuse rule as obtainPending, over the decoded-packet pool.
     */
    private AudioPacket obtainReady(byte[] data, int size) {
        synchronized (this.readyPackets) {
            int length = this.readyPackets.size();

            for (int i = 0; i < length; i++) {
                AudioPacket item = (AudioPacket) this.readyPackets.get(i);
                if (item.matches(data, size)) {
                    this.readyPackets.remove(i);
                    return item;
                }
            }
        }
        return new AudioPacket(data, size);
    }

    /**
     * Keeps readyPackets sorted by ascending order, inserting before the first equal or larger
     * one; example orders [2, 5, 9] plus 5 gives [2, 5, 5, 9]. Packets with order 0, or arriving
     * after decoding finished, are not pooled.
     */
    private void insertReady(AudioPacket packet) {
        if (packet != null && packet.getOrder() != 0 && !this.decodeFinished) {
            synchronized (this.readyPackets) {
                int size = this.readyPackets.size();
                int order = packet.getOrder();

                for (int index = 0; index < size; index++) {
                    if (((AudioPacket) this.readyPackets.get(index)).getOrder() >= order) {
                        this.readyPackets.add(index, packet);
                        return;
                    }
                }
                this.readyPackets.add(packet);
            }
        }
    }

    /**
     * Empty hook called at the start of beginPlayback.
     */
    private void onBeginPlay() {

    }

    /**
     * Empty hook called by cleanup after the play thread has stopped.
     */
    private void onCleanup() {

    }

    /**
     * openSource uses this source instead of building one, as long as the field is non-null.
     */
    public void setSource(MediaSource source) {
        this.source = source;
    }

    /**
     * Passed to the source on open and searched by findLrcIndex during reads.
     */
    public void setLrcItems(ArrayList<LrcItem> items) {
        this.lrcItems = items;
    }

    /**
     * Returns the first item whose mDataBytesIndex is within 500 of bytes, else -1. Example: items
     * at 1000 and 5000 with bytes 4700 gives 1; bytes 3000 gives -1.
     */
    public int findLrcIndex(long bytes) {
        if (this.lrcItems != null && this.lrcItems.size() > 0) {
            int size = this.lrcItems.size();

            for (int i = 0; i < size; ++i) {
                LrcItem item = this.lrcItems.get(i);
                if ((int) Math.abs(item.mDataBytesIndex - bytes) <= 500) {
                    return i;
                }
            }

        }
        return -1;
    }

    /**
     * Only if the source accepts the byte position: input, decoded and pooled packets are dropped,
     * the raw copy is closed and the end flag cleared so new data flows. A stopped player is
     * resumed, which only succeeds from PAUSED, and the position listener gets the source's new
     * play position.
     */
    public boolean seek(int positionBytes) {
        if (this.source != null && this.source.seekTo(positionBytes)) {
            this.loopCounter = 0;
            this.dataEnded = false;
            this.seeking = true;
            this.inputQueue.clear();
            this.playQueue.clear();
            this.pendingPackets.clear();
            this.readyPackets.clear();
            this.closeOutput();
            if(!isPlaying()){
                resume();
            }
            if (this.positionListener != null) {
                this.positionListener.onPositionChanged(this.source.getPlayPosition());
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives either the source's play position or an index into the lrc items, depending on the
     * caller.
     */
    public interface PositionListener {
        void onPositionChanged(int position);
    }

    public interface DataEndListener {
        void onDataSourceEnd(StreamAudioPlayer player);
    }

    public interface ResetListener {
        void onReset(StreamAudioPlayer player);
    }

    public interface PauseListener {
        void onPaused(StreamAudioPlayer player);
    }

    public interface PlayListener {
        void onPlay(StreamAudioPlayer player);
    }

    /**
     * error carries one of the codes listed at notifyError; what is -1 from every call here.
     */
    public interface ErrorListener {
        void onError(StreamAudioPlayer player, int error, int what);
    }

    public interface PreparedListener {
        void onPrepared(StreamAudioPlayer player);
    }

    /**
     * value is 0 in every call made here.
     */
    public interface BufferListener {
        void onBuffer(StreamAudioPlayer player, int value);
    }

    public interface CompleteListener {
        void onComplete(StreamAudioPlayer player);
    }

    /**
     * Each task below runs one internal method on the shared executor, so control calls never
     * overlap each other.
     */
    class LoadTask implements Runnable {
        String url;
        int audioType;

        LoadTask(String url, int audioType) {
            this.url = url;
            this.audioType = audioType;
        }

        @Override
        public void run() {
            StreamAudioPlayer.this.loadSource(this.url, this.audioType);
        }
    }

    class StopTask implements Runnable {
        StopTask() {
        }

        @Override
        public void run() {
            StreamAudioPlayer.this.stopInternal();
        }
    }

    class PauseTask implements Runnable {
        PauseTask() {
        }

        @Override
        public void run() {
            StreamAudioPlayer.this.pauseInternal();
        }
    }

    class ResumeTask implements Runnable {
        ResumeTask() {
        }

        @Override
        public void run() {
            StreamAudioPlayer.this.resumeInternal();
        }
    }

    class PlayTask implements Runnable {
        PlayTask() {
        }

        @Override
        public void run() {
            StreamAudioPlayer.this.prepareAndPlay();
        }
    }

    class ResetTask implements Runnable {
        ResetTask() {
        }

        @Override
        public void run() {
            StreamAudioPlayer.this.resetInternal(true);
        }
    }

    class StartTask implements Runnable {
        StartTask() {
        }

        @Override
        public void run() {
            startInternal();
        }
    }

    /**
     * 输出流
     */
    class DecodedOutputStream extends OutputStream {
        /**
         * Receives decoder output in decodeStream mode and feeds playQueue.
         */
        DecodedOutputStream() {
        }

        /**
         * The slice is copied so the decoder may reuse its buffer. A missing duration is taken
         * from decoder.getDelay(); a result of -6 is replaced by the parser's calculation when
         * audioParam is set. The packet is offered until accepted, stopping on cancel or
         * interrupt.
         */
        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            byte[] data = java.util.Arrays.copyOfRange(buffer, offset, offset + count);
            if (!StreamAudioPlayer.this.decodeCancelled && !Thread.interrupted() && StreamAudioPlayer.this.decoder != null && StreamAudioPlayer.this.playQueue != null) {
                if (StreamAudioPlayer.this.durationMs <= 0) {
                    StreamAudioPlayer.this.durationMs = (int) StreamAudioPlayer.this.decoder.getDelay();
                    if (StreamAudioPlayer.this.durationMs == -6 && StreamAudioPlayer.this.audioParam != null) {
                        StreamAudioPlayer.this.durationMs = StreamAudioPlayer.this.formatInfo.calcDuration(StreamAudioPlayer.this.audioParam, StreamAudioPlayer.this.fileLength);
                    }
                }
                ensureAudioParam();
                AudioPacket packet = obtainReady(data, data.length);
                packet.setProgress(decoder.getDecodeProgress());
                while (!StreamAudioPlayer.this.decodeCancelled && !Thread.interrupted()) {
                    if (StreamAudioPlayer.this.playQueue.offer(packet)) {
                        break;
                    }
                    if (!waitMillis(100L)) {
                        break;
                    }
                }
            }
        }

        /**
         * Single-byte writes are ignored; only the array form carries decoded audio.
         */
        @Override
        public void write(int oneByte) throws IOException {
        }
    }

    /**
     * 输入流
     */
    class DataBufferInputStream extends InputStream {
        /**
         * Packet partly consumed across read calls; mPosition is the next unread offset in it.
         */
        private AudioPacket mCurDataItem;
        private int mPosition = 0;
        DataBufferInputStream() {
        }

        /**
         * Blocks until the buffer is full, data has ended, or decoding is cancelled. Returns the
         * bytes copied, or -1 once data has ended and all of it was read. The first read after the
         * format is known skips the file header once.
         */
        @Override
        public int read(byte[] buffer) throws IOException {
            // Returns 0 without reading when no input queue exists.
            if (StreamAudioPlayer.this.inputQueue == null) {
                return 0;
            }
            // Waits in 100 ms steps until the header is parsed or data ends; a cancel or interrupt
            // returns 0.
            while (!StreamAudioPlayer.this.firstReadDone && StreamAudioPlayer.this.audioParam == null
                    && StreamAudioPlayer.this.formatInfo != null && !StreamAudioPlayer.this.formatInfo.isReady()
                    && !StreamAudioPlayer.this.dataEnded) {
                if (StreamAudioPlayer.this.decodeCancelled || !waitMillis(100L)) {
                    return 0;
                }
            }
            // Runs only on the first read after audioParam exists, so the header bytes are skipped
            // once and not fed to the decoder.
            if (!StreamAudioPlayer.this.firstReadDone && StreamAudioPlayer.this.audioParam != null) {
                StreamAudioPlayer.this.inputQueue.skip(StreamAudioPlayer.this.audioParam.getFileHeaderLength());
                if (StreamAudioPlayer.this.positionListener != null) {
                    //回调位置
                    StreamAudioPlayer.this.positionListener.onPositionChanged(StreamAudioPlayer.this.source.getPlayPosition());
                }
            }
            StreamAudioPlayer.this.firstReadDone = true;
            int totalSize = buffer.length;

            int res = 0;
            int index = 0;
            for (; index < totalSize; ) {
                if (decodeCancelled || Thread.interrupted()) {
                    return res;
                }
                // The current packet is empty, so the next one is taken and the lrc index near the
                // queue's head timestamp is reported when it is above 0.
                if (mCurDataItem == null || mPosition >= mCurDataItem.getLength()) {
                    mCurDataItem = inputQueue.poll();
                    int found = findLrcIndex(inputQueue.getHeadTimestamp());
                    if (found > 0) {
                        if (positionListener != null) {
                            positionListener.onPositionChanged(found);
                        }
                    }
                    // On an empty queue more data is requested; -1 is returned only after the end
                    // with nothing copied, otherwise the bytes gathered so far.
                    if (mCurDataItem == null) {
                        source.fetchMore();
                        if (dataEnded) {
                            return res > 0 ? res : -1;
                        }
                        if (!waitMillis(100)) {
                            break;
                        } else
                            continue;
                    }
                    mPosition = 0;
                    // Asks the source for more while 50 or fewer packets remain, keeping the
                    // decoder supplied.
                    if (inputQueue.size() <= 50) {
                        source.fetchMore();
                    }
                }
                int len = mCurDataItem.getLength() - mPosition;
                // Example: a 4096-byte buffer and a 3000-byte packet copies 3000 and recycles it;
                // a following 2000-byte packet gives 1096 more, leaving mPosition 1096 for the
                // next read.
                if (len < totalSize - index) {
                    System.arraycopy(mCurDataItem.getData(), mPosition, buffer, index, len);
                    index += len;
                    mPosition = 0;
                    recyclePacket(mCurDataItem);
                    mCurDataItem = null;
                    res += len;
                } else {
                    System.arraycopy(mCurDataItem.getData(), mPosition, buffer, index, totalSize - index);
                    res += totalSize - index;
                    if (len == totalSize - index) {
                        recyclePacket(mCurDataItem);
                        mCurDataItem = null;
                        mPosition = 0;
                    } else {
                        mPosition += totalSize - index;
                    }
                    index = totalSize;
                    break;
                }
            }
            return res;
        }

        /**
         * Consumes from the same current packet and queue as read, waiting on an empty queue. A
         * cancel, interrupt or interrupted wait returns 0 even if bytes were already skipped.
         * Example: skipping 100 from a packet with 300 unread leaves mPosition advanced by 100.
         */
        @Override
        public long skip(long byteCount) throws IOException {

            long res = 0;

            while (res < byteCount) {
                if (decodeCancelled || Thread.interrupted()) return 0;
                if (mCurDataItem == null || mPosition >= mCurDataItem.getLength()) {
                    mCurDataItem = inputQueue.poll();
                    if (mCurDataItem == null) {
                        if (waitMillis(100)) {
                            continue;
                        } else return 0;
                    }
                    mPosition = 0;
                }
                if (mCurDataItem.getLength() - mPosition + res < byteCount) {
                    res += mCurDataItem.getLength() - mPosition;
                    mPosition = 0;
                    recyclePacket(mCurDataItem);
                    mCurDataItem = null;
                } else {
                    if (mCurDataItem.getLength() - mPosition + res == byteCount) {
                        mPosition = 0;
                        recyclePacket(mCurDataItem);
                        mCurDataItem = null;
                    } else {
                        mPosition += byteCount - res;
                    }
                    res = byteCount;
                    break;
                }
            }
            return res;


        }


        /**
         * Consumes nothing and returns 0 for every single-byte read.
         */
        @Override
        public int read() throws IOException {
            return 0;
        }
    }

    /**
     * Plays decoded packets from playQueue into the AudioTrack; every polled packet is written.
     */
    class PlayThread extends Thread {
        /**
         * Started by startPlayThread; a new instance is made for every start and resume.
         */
        PlayThread() {
        }

        /**
         * Needs audioTrack from applyAudioParam; a missing or unready track fails at play() and is
         * reported as error 9.
         */
        @Override
        public void run() {
            try {
                StreamAudioPlayer.this.audioTrack.play();
                // Iterations since start; starvation handling begins only after 100 loops.
                StreamAudioPlayer.this.loopCounter = 0;
                StreamAudioPlayer.this.playStartTime = 0L;
                boolean threadFinished = false;
                boolean timeoutPending = false;
                int nullCount = 0;
                boolean isFirstPlay=false;
                while (true) {
                    // After a cancel the track just stops; after a natural end the running span is
                    // added and onPlaybackFinished is posted to the handler.
                    if (StreamAudioPlayer.this.playCancelled || threadFinished) {
                        if (StreamAudioPlayer.this.audioTrack != null) {
                            StreamAudioPlayer.this.audioTrack.stop();
                        }
                        //通知播放完成
                        if (!StreamAudioPlayer.this.playCancelled) {
                            StreamAudioPlayer.this.playedMillis += System.currentTimeMillis() - StreamAudioPlayer.this.playStartTime;
                            StreamAudioPlayer.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    StreamAudioPlayer.this.onPlaybackFinished();
                                }
                            });
                        }
                        Log.d("StreamAudioPlayer", "PlayAudioThread complete...");

                        return;
                    }
                    ++StreamAudioPlayer.this.loopCounter;
                    try {
                        AudioPacket e = StreamAudioPlayer.this.playQueue.poll();
                        if (e != null) {
                            byte[] data = e.getData();
                            // A packet without data is handled like an empty poll.
                            boolean playFlag = (data != null);
                            if (playFlag) {
                                // The clock starts at the first real packet, so startup buffering
                                // is not counted as played time.
                                if (StreamAudioPlayer.this.playStartTime == 0L) {
                                    StreamAudioPlayer.this.playStartTime = System.currentTimeMillis();
                                }
                                StreamAudioPlayer.this.isPlaying = true;
                                StreamAudioPlayer.this.playState = MusicPlayer.PlayState.PLAYING;
                                // Set after a 3 s stall, so the play listener fires again when
                                // audio returns.
                                if (isFirstPlay) {
                                    //开始播放回调
                                    if (StreamAudioPlayer.this.playListener != null) {
                                        StreamAudioPlayer.this.playListener.onPlay(StreamAudioPlayer.this);
                                    }
                                    isFirstPlay=false;
                                }
                                StreamAudioPlayer.this.previousTimestamp = StreamAudioPlayer.this.currentTimestamp;
                                StreamAudioPlayer.this.currentTimestamp = e.getTimestamp();
                                //播放前
                                if (StreamAudioPlayer.this.pcmListener != null) {
                                    StreamAudioPlayer.this.pcmListener.onBeforeWrite(e);
                                }

                                StreamAudioPlayer.this.audioTrack.write(data, 0, data.length);

                                //播放后
                                if (StreamAudioPlayer.this.pcmListener != null) {
                                    StreamAudioPlayer.this.pcmListener.onAfterWrite(e);
                                }

                                //插入就绪列表
                                StreamAudioPlayer.this.insertReady(e);

                                //timer
                                if (timeoutPending) {
                                    StreamAudioPlayer.this.timeoutHandler.removeMessages(StreamAudioPlayer.TIMEOUT_PLAY);
                                    timeoutPending = false;
                                }
                                continue;
                            } else {
                                // End only when no more data can come and decoding is done,
                                // confirmed by more than 3 empty polls in a row.
                                if (StreamAudioPlayer.this.dataEnded && StreamAudioPlayer.this.inputQueue.isEmpty() && StreamAudioPlayer.this.decodeFinished) {
                                    if (++nullCount > 3) {
                                        Log.d("StreamAudioPlayer", "PlayAudioThread exit...");
                                        if (StreamAudioPlayer.this.pcmListener != null) {
                                            StreamAudioPlayer.this.pcmListener.onPlayComplete();
                                        }
                                        threadFinished = true;
                                    }
                                } else if (StreamAudioPlayer.this.loopCounter > 100) {
                                    if (!timeoutPending) {
                                        StreamAudioPlayer.this.scheduleTimeout();//开始接收数据开始计时
                                        timeoutPending = true;
                                    }
                                    if (StreamAudioPlayer.this.isPlaying) {
                                        //缓冲回调
                                        StreamAudioPlayer.this.notifyPosition(0);
                                        sleep(3000);
                                        isFirstPlay = true;
                                    } else {
                                        sleep(100);
                                    }
                                }
                            }
                            StreamAudioPlayer.this.isPlaying = false;
                            continue;
                        }

                        if (StreamAudioPlayer.this.dataEnded && StreamAudioPlayer.this.inputQueue.isEmpty() && StreamAudioPlayer.this.decodeFinished) {
                            if (++nullCount > 3) {
                                Log.d("StreamAudioPlayer", "PlayAudioThread exit...");
                                if (StreamAudioPlayer.this.pcmListener != null) {
                                    StreamAudioPlayer.this.pcmListener.onPlayComplete();
                                }
                                threadFinished = true;
                            }
                        } else if (StreamAudioPlayer.this.loopCounter > 100) {
                            if (!timeoutPending) {
                                StreamAudioPlayer.this.scheduleTimeout();//开始接收数据开始计时
                                timeoutPending = true;
                            }
                            if (StreamAudioPlayer.this.isPlaying) {
                                //缓冲回调
                                StreamAudioPlayer.this.notifyPosition(0);
                                sleep(3000);
                                isFirstPlay =true;
                            } else {
                                sleep(100);
                            }
                        }
                        StreamAudioPlayer.this.isPlaying = false;

                    } catch (InterruptedException e) {
                        threadFinished = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any other failure resets through onPlayComplete and ends the thread.
                        StreamAudioPlayer.this.onPlayComplete();
                        threadFinished = true;
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                StreamAudioPlayer.this.notifyError(9, -1);
            } catch (Exception e) {
                e.printStackTrace();
                StreamAudioPlayer.this.notifyError(9, -1);
            }
        }
    }

    class DecodeThread extends Thread {
        DecodeThread() {
        }

        /**
         * Decoders reporting one channel go through decodeLoop with packet feeding; all others run
         * the stream-based decodeStream.
         */
        @Override
        public void run() {
            if (StreamAudioPlayer.this.decoder == null) {
                return;
            }

            if (StreamAudioPlayer.this.decoder.getChannelCount() == 1) {
                StreamAudioPlayer.this.decodeLoop();
            } else {
                StreamAudioPlayer.this.decodeStream();
            }
        }
    }

    /**
     * Holds the player weakly so delayed timeout messages do not keep a discarded player alive;
     * messages arriving after it is collected are ignored.
     */
    private static class TimeoutHandler extends Handler {
        private WeakReference<StreamAudioPlayer> playerRef;

        public TimeoutHandler(StreamAudioPlayer streamAudioPlayer) {
            super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            this.playerRef = new WeakReference<StreamAudioPlayer>(streamAudioPlayer);
        }

        /**
         * Runs on the looper chosen at construction, so both timeout handlers execute on that
         * thread, not on the executor.
         */
        @Override
        public void handleMessage(Message msg) {
            if (this.playerRef != null && this.playerRef.get() != null) {
                switch (msg.what) {
                    case 100:
                        this.playerRef.get().onPlayTimeout();
                        break;
                    case 101:
                        this.playerRef.get().onReadTimeout();
                        break;
                    default:
                        break;
                }

            }
        }
    }

}
