/*
 * Plays a PcmSource through an Android AudioTrack in streaming mode. play derives the duration
 * from the source length and format, builds the track and starts a thread. That thread reads
 * buffer-sized chunks from the source and writes them to the track until the data runs out or stop
 * clears playThread. Completion can come from a marker at the last frame, from 10 ms position
 * ticks near the end, or from delayed handler messages. All three lead to onPlaybackComplete,
 * whose completed flag lets onCompletion2 fire only once per play. position counts those ticks in
 * milliseconds.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.util.log.LogUtil;
import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;

import java.io.IOException;

/**
 * 播放PCM音频格式内容
 * 
 */
public class PcmPlayer extends AbstractPlayer implements AudioTrack.OnPlaybackPositionUpdateListener, Runnable{

    /**
     * Set by play, then closed and nulled by stop; seekTo and setVolume need it non-null, so play
     * must have run.
     */
    private PcmSource source;
    
    /**
     * Shared by play, stop and the play thread. run copies it into a local, so stop can null the
     * field while the thread keeps its own reference.
     */
    private AudioTrack audioTrack;
    
    /**
     * 播放状态监听器
     */
    private PlayerListener listener;
    
    /**
     * PCM数据时长(毫秒)
     */
    private int durationMs = 0;
    
    /**
     * 缓存区大小 
     */
    private int bufferSize = 0;
    
    /**
     * audiotrack读取缓冲
     */
    private byte[] buffer = null;
    
    /**
     * PCM格式内容
     * 
     * 初始化所有都为-1
     * 
     */
    private PcmSource.PcmFormat format;
    
    /**
     * 位置通知周期（帧数，约10毫秒的采样）
     */
    private int notificationPeriod;
    
    /**
     * Playback position in milliseconds. play sets it to the start position, each periodic
     * notification adds 10, and seekTo and setVolume overwrite it.
     */
    private int position = 0;
    
    /**
     * 播放器状态
     */
    private PlayState state = PlayState.UNINIT;
    
    /**
     * 播放线程
     */
    private Thread playThread;
    
    /**
     * While true, the play loop sleeps in 10 ms steps without reading or writing.
     */
    private boolean throttled = false;
    
    /**
     * 播放结束
     */
    private boolean completed = false;
    
    /**
     * 检查该播放器是否支持指定的播放类型
     * 
     * @param type
     * @return
     */
    @Override
    public boolean supportsType(PlayerType type) {

        return type == PlayerType.TypePCM;
    }

    /**
     * 创建播放器，包括初始化播放引擎等
     */
    @Override
    public void init(Context context) {
        // No engine is created here; the AudioTrack is built per item in play.
        state = PlayState.READY;
    }

    /**
     * 释放播放器对象
     */
    @Override
    public void release() {
        
        // Releasing only stops: the track and source are dropped, and state returns to READY
        // rather than UNINIT.
        stop();

    }

    /**
     * 播放指定的播放项
     * 
     * @param item
     *            播放项，需要返回播放项的原始对象，方便
     *            外部收到播放事件时的处理
     * 
     * @return 如果播放成功，返回0，否则返回对应错误码
     */
    @Override
    public int play(final PlayableItem item) {
        
        if(item == null){
            // Returns -1 for a null item or a null format. In the second case state is left at
            // OPENING, and onOpening has already been sent.
            return -1;
        }
        completed = false;
        state = PlayState.OPENING;
        if(listener!=null){
            listener.onOpening();
        }

        // Precondition: item is a PcmSource, otherwise this cast throws ClassCastException.
        source = (PcmSource)item;
        // 确定播放开始位置
        position = source.getStartPosition();
        
        // 获取PCM数据采样率、通道数、BIT
        format = source.getFormat();
        if(format == null){
            return -1;
        }
        
        long sourceLength = source.getDataLength();
        
        // 计算音频长度 PCM长度*8/(采样率*BIT)
        long tmp = sourceLength;
        // Stereo halves the byte count; any channel count other than 2 is treated like mono here.
        if(format.channels == 2){
            tmp /= 2;
        }
        
        // Example: 320,000 bytes of 16-bit mono at 16,000 Hz gives 320000*1000*8/(16*16000) =
        // 10,000 ms, and the same bytes in stereo give 5,000 ms. sampleRate and bitsPerSample must
        // be non-zero.
        durationMs = (int)((tmp*1000*8)/(format.bitsPerSample * format.sampleRate));
        
        LogUtil.debug("pcm_dbg", "PCM数据长度："+tmp);
        LogUtil.debug("pcm_dbg", "PCM bits: " + format.bitsPerSample);
        LogUtil.debug("pcm_dbg", "PCM 采样率："+format.sampleRate);
        LogUtil.debug("pcm_dbg", "PCM 时长： "+(durationMs/1000));

        // Short clips complete through delayed handler messages. A 600 ms clip starting at 0
        // queues messages at 600 ms and 1,000 ms, and the first one's onPlaybackComplete removes
        // the second.
        if(durationMs/1000 <= 0){
            handler.sendEmptyMessageDelayed(0, 1000);
        }
        if((durationMs - position) < 1000){
            handler.sendEmptyMessageDelayed(0, durationMs - position);
        }
        // Other bit depths are only logged, and createAudioTrack then uses 16-bit encoding for
        // them.
        if(format.bitsPerSample!=16 && format.bitsPerSample!=8){
            LogUtil.error("PCMPlayer", "注意：可能比特率传递错了，应该传递8或者16");
        }
        
        // The track is built before state becomes PLAYING and onStarted fires; the thread started
        // next does the first write and calls play on the track.
        createAudioTrack();

        state = PlayState.PLAYING;
        
        if(listener!=null){
            listener.onStarted();
        }
        
        playThread = new Thread(this);
        playThread.start();
        
        return 0;
    }
    
    /**
     * Message what 0 means playback should be complete, and stop removes pending ones. A
     * no-argument Handler binds to the constructing thread's Looper, so PcmPlayer must be
     * constructed on a Looper thread, and completion runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what == 0){
                onPlaybackComplete();
            }
        }
    };

    /**
     * 暂停播放器
     * 
     * @return 如果成功，返回true，否则返回false
     */
    @Override
    public boolean pause() {
        // Only PLAYING pauses. After its next write the play thread sees PAUSED and sleeps in 100
        // ms steps until the state changes.
        if(state == PlayState.PLAYING){
            state = PlayState.PAUSED;
            
            try {
                // Exceptions from the track are printed, and state and listener still report the
                // pause.
                audioTrack.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if(listener!=null){
                listener.onPaused();
            }
            
            return true;
        }
            
        return false;
    }

    /**
     * 恢复播放器
     * 
     * @return 总是返回false
     */
    @Override
    public boolean resume() {
        if(state == PlayState.PAUSED){
            // Restarting the track and setting PLAYING also lets the play thread leave its 100 ms
            // pause loop.
            audioTrack.play();
            
            state = PlayState.PLAYING;
            
            if(listener!=null){
                listener.onResumed();
            }
        }
        
        return false;
    }

    /**
     * 跳转到指定位置，一般状态改变后，设置进度条时使用
     * 
     * @param position
     *            : 播放进度位置；单位毫秒
     * @return 如果成功，返回0，否则返回对应错误码
     */
    @Override
    public int seekTo(int position) {
        
        // Seek source to the new position
        long seekPoint;
        // Converts milliseconds to a byte offset as ms*bits*channels*rate/8000. For example, 1,500
        // ms of 16-bit stereo at 44,100 Hz gives 2,116,800,000/8000 = 264,600 bytes; the long cast
        // keeps longer positions from overflowing int.
        seekPoint = (int)(((long)position*format.bitsPerSample*format.channels*format.sampleRate/8000L));
        
        // 更新为正确的播放位置
        this.position = position;
        source.seek(seekPoint);
        
        return 0;
    }

    /**
     * 停止播放器对象
     * 
     * @return 返回0
     */
    @Override
    public int stop() {
        try {
            if(audioTrack != null){
                try{
                    // stop can throw on a track that never initialised; the exception is printed
                    // and teardown continues.
                    audioTrack.stop();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // The field is nulled but the track is not released here; the play thread releases
                // its own reference when its loop ends.
                audioTrack = null;
            }
            
            if(playThread != null){
                // Interrupting and nulling playThread both end the loop in run, which checks each.
                playThread.interrupt();
                playThread = null;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Pending completion messages are dropped so a stopped item does not report onCompletion2
        // later.
        handler.removeMessages(0);
        if(source != null){
            try {
                source.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            source = null;
        }
        
        // Stop returns to READY and reports onStopped(false) even when nothing was playing, for
        // example when release runs.
        state = PlayState.READY;
        if(listener != null){
            listener.onStopped(false);
        }
        
        return 0;
    }

    /**
     * 获取播放器的状态
     * 
     * @return
     */
    @Override
    public PlayState getState() {
        return state;
    }

    /**
     * 设置播放状态监听器
     * 
     * @param listener
     */
    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 返回媒体时长(毫秒)
     * 
     * @return
     */
    @Override
    public int getDuration() {
        
        return durationMs;
    }

    /**
     * 返回当前位置(毫秒)
     * 
     * @return
     */
    @Override
    public int getPosition() {
        return position;
    }
    
    /**
     * 创建AudioTrack对象
     */
    private int createAudioTrack(){
        int channelMode;
        
        // Any channel count other than 1 plays as stereo, and any bit depth other than 8 as
        // 16-bit.
        if(format.channels == 1){
            channelMode = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }else{
            channelMode = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }

        int bitsMode;
        if(format.bitsPerSample == 8){
            bitsMode = AudioFormat.ENCODING_PCM_8BIT;
        }else{
            bitsMode = AudioFormat.ENCODING_PCM_16BIT;
        }
        
        // 初始化播放声音缓存区
        bufferSize = AudioTrack.getMinBufferSize(format.sampleRate, channelMode, bitsMode);
        
        // The minimum buffer size becomes the chunk read from the source on each loop turn; the
        // track itself gets twice that.
        buffer = new byte[bufferSize];
        
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, format.sampleRate, channelMode, bitsMode,bufferSize*2, AudioTrack.MODE_STREAM);
        // Example: at 16,000 Hz the period is 160 frames, one notification per 10 ms of audio,
        // which onPeriodicNotification counts as +10 ms.
        notificationPeriod = format.sampleRate * 10 / 1000;
        audioTrack.setPositionNotificationPeriod(notificationPeriod);
        // The marker sits at the clip's frame count, so 16,000 Hz and 10,000 ms give 160,000
        // frames; reaching it calls onMarkerReached.
        int markerPeriod = (int)(((long)format.sampleRate * durationMs/1000L));
        audioTrack.setNotificationMarkerPosition(markerPeriod);
        audioTrack.setPlaybackPositionUpdateListener(this);
        onTrackUpdated();
        return 0;
    }

    @Override
    public void run() {
        // 写数据到音频播放器进行播放
        AudioTrack track = audioTrack;
        
        // track is a copy taken when the thread starts, so stop nulling audioTrack does not affect
        // the writes below, and the release at the end applies to this track.
        try {
            /*
             *  先向分配的音轨中写入数据
             */
            
            int writeBytes = 0;
            // 写入流中数据到音频播放器
            writeBytes = source.read(buffer);
            
            // The first chunk is written before play is called, so the track starts with data
            // queued.
            track.write(buffer, 0, writeBytes);
            track.play();
            
            writeBytes = source.read(buffer); 
            
            // The loop ends when a read returns 0 or -1, when stop clears playThread, or when the
            // thread is interrupted.
            while(writeBytes > 0 && playThread!=null){
                if(Thread.interrupted() || playThread == null){
                    break;
                }
                
                try {
                    
                    if(throttled){
                        Thread.sleep(10);
                        continue;
                    }else{
                        Thread.sleep(0);
                    }
                    
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

                synchronized (this) {
                    if(track == null){
                        break;
                    }
                    track.write(buffer, 0, writeBytes);
                }
                
                writeBytes = source.read(buffer); 
                
                // Pause holds the thread here after a write. An interrupt from stop makes sleep
                // throw InterruptedException, which leaves through the outer catch.
                while(state == PlayState.PAUSED){
                    Thread.sleep(100);
                }

            }
            
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(track != null) {
            // The track is released on the play thread once writing ends, whether the loop
            // finished normally or an exception was caught.
            track.release();
        }
    }
    
    @Override
    public void onMarkerReached(AudioTrack track) {
        // AudioTrack 播放完所有数据
        LogUtil.error("pcm_dbg", "play complete1");
        // The marker is the clip's last frame, so reaching it means every written frame has
        // played.
        state = PlayState.READY;
        onPlaybackComplete();
    }
    
    @Override
    public void onPeriodicNotification(AudioTrack track) {
        // 每10ms调用一次
        position  += 10;
        if((durationMs - position)<=1000){
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }
    
    /**
     * 播放器状态改变时执行
     */
    @Override
    public void onStatusChanged(int oldStatus, int newStatus) {
        
        onTrackUpdated();
    }
    
    /**
     * 按百分比定位数据源并更新播放位置
     */
    @Override
    public int setVolume(int persent){
        // Example: 320,000 bytes at 25 percent gives 80,000. A 1,002-byte source at 50 percent
        // gives 501, which is bumped to 502 so the offset lands on a 2-byte boundary. position
        // becomes the same share of durationMs.
        long newSeek = source.getDataLength() * persent / 100;
        if(newSeek % 2 != 0){
            newSeek++;
        }
        source.seek(newSeek);
        position = durationMs * persent / 100;
        
        return 0;
    }
    
    private void onPlaybackComplete(){
        state = PlayState.READY;
        // completed lets the listener hear of completion once per play, although the marker, the
        // ticks and the delayed messages can each arrive here; play clears it.
        if(listener != null && !completed ){
            completed = true;
            listener.onCompletion2();
            LogUtil.error("pcm_dbg", "play complete");
        }
        // Clears any completion messages still queued once this has run.
        handler.removeMessages(0);
    }
    
    private void onTrackUpdated(){
        
    }

    @Override
    public boolean isFinished() {
        return false;
    }
    
}
