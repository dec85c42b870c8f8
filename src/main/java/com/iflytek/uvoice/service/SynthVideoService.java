/*
 * A started service that, given a "synth" intent with a SynthVideoParam, renders the video track
 * and mixes the dubbing audio on two threads, then remuxes them into the final file. Each worker
 * sets its status (-1 pending, 1 success, 2 failure) and then calls the synchronized onSynthDone.
 * The remux runs only once both statuses are 1. Results go out as broadcasts: encoder choice,
 * progress, synth result and mix result. Hardware encoding through VideoEncoder is tried unless
 * the manufacturer is SPRD, and MovUser writing an AVI file is the fallback.
 */
package com.iflytek.uvoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.DeviceUtils;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.fastcv.MovUser;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.video.helper.DubbingMixer;
import com.iflytek.uvoice.create.video.helper.SynthVideoParam;
import com.iflytek.uvoice.create.video.helper.VideoEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SynthVideoService extends Service implements VideoEncoder.ProgressListener {
    /**
     * Written by the two worker threads and read in onSynthDone; -1 means pending, 1 means
     * success, 2 means failure.
     */
    private int videoStatus = -1;
    private int audioStatus = -1;
    /**
     * Set by the worker threads and read in onSynthDone only after both have finished.
     */
    private String videoPath;
    private String audioPath;
    private String videoFormat;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers start the service and listen for its broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null && "synth".equals(intent.getStringExtra("action"))) {
            SynthVideoParam param = (SynthVideoParam) intent.getSerializableExtra("synthparam");
            if(param != null) {
                startSynthesis(param);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startSynthesis(final SynthVideoParam param) {
        // Both statuses are reset under the same lock as onSynthDone before the threads start, so
        // statuses left from an earlier run cannot complete this one.
        synchronized (this) {
            videoStatus = -1;
            audioStatus = -1;
        }
        Runnable videoRunnable = new Runnable() {
            @Override
            public void run() {
                // 640 / 1280.0f gives 0.5 for the hardware path, while the software path passes
                // 480 / 1280.0f, which is 0.375.
                float ratio = 640 / 1280.0f;
                String fileName;

                videoFormat = "h264";
                fileName = DeviceUtils.generateName() + "." + videoFormat;
                videoPath = param.mEditDir + fileName;
                long startVideoTime = System.currentTimeMillis();
                boolean isHardwareSupported = isMediaCodecSupported();
                VideoEncoder videoEncoder = null;
                if(isHardwareSupported) {
                    videoEncoder = new VideoEncoder();
                   // The init result replaces the flag, so a failed init sends this run down the
                   // software path.
                   isHardwareSupported = videoEncoder.init(UVoiceApplication.getInstance(), 640, 360, SynthVideoService.this);
                }
                int ret;
                // The "synthtype" broadcast tells listeners which encoder path was chosen before
                // encoding starts.
                Intent intent = new Intent("synthtype");
                intent.putExtra("mediacodec", isHardwareSupported);
                sendBroadcast(intent);
                if(isHardwareSupported) {
                    ret = videoEncoder.makeVideo(param, ratio, videoPath);
                } else {
                    // The software path generates a new name with the avi extension, and the h264
                    // path built earlier is dropped.
                    videoFormat = "avi";
                    fileName = DeviceUtils.generateName() + "." + videoFormat;
                    videoPath = param.mEditDir + fileName;
                    ret = MovUser.MakeVideo(param.mConfigFileName
                            , param.mVideoFileName
                            , param.mSubTitleFileName
                            ,param.mResDir
                            ,param.mEditDir
                            ,fileName
                            ,"errmsg"
                            ,param.mFontPath
                            ,getWatermarkPath(SynthVideoService.this,param.mWatermark)
                            ,param.mWatermark
                            ,480/1280.0f);
                }
                long endVideoTime = System.currentTimeMillis();
                long videoTime = endVideoTime - startVideoTime;
                Log.e("","synthvideo time = " + videoTime);
                // Both encoders report success with a return value of 0.
                if (ret == 0) {
                    videoStatus = 1;
                } else {
                    videoStatus = 2;
                }
                // Called on this worker thread; synchronization serializes it with the audio
                // thread's call.
                onSynthDone(param);
            }
        };
        new Thread(videoRunnable).start();
        Runnable audioRunnable = new Runnable() {
            @Override
            public void run() {
                long startAudioTime = System.currentTimeMillis();
                DubbingMixer dubbingMixer = new DubbingMixer();
                audioPath = dubbingMixer.mixDubbing(param.mDubbing,param.mResDir, param.mEditDir);
                long endAudioTime = System.currentTimeMillis();
                long audioTime = endAudioTime - startAudioTime;
                Log.e("","synthaudio time = " + audioTime);
                // A null or empty path from the mixer counts as a failure.
                if (StringUtils.isNotEmpty(audioPath)) {
                    audioStatus = 1;
                } else {
                    audioStatus = 2;
                }
                onSynthDone(param);
            }
        };
        new Thread(audioRunnable).start();
    }

    /**
     * Uses the same lock as the status reset in startSynthesis; the call from the second worker to
     * finish is the one that can see both results.
     */
    private synchronized void onSynthDone(SynthVideoParam param) {
        if(audioStatus == 1 && videoStatus == 1) {
            // The statuses are cleared before the remux, so this finished run cannot pass the
            // check again.
            audioStatus = -1;
            videoStatus = -1;
            long startMixTime = System.currentTimeMillis();
            // A synth success (0) is broadcast before the remux, and the remux outcome follows
            // separately on "mix".
            broadcastSynthVideoResult(0);
            DubbingMixer dubbingMixer = new DubbingMixer();
            // Runs on the worker thread that finished last and holds the service lock for the
            // whole remux.
            int ret = dubbingMixer.remux(audioPath, videoPath, param.mEditDir,videoFormat, param.mVideoPath);
            long endMixTime = System.currentTimeMillis();
            long mixTime = endMixTime - startMixTime;
            Log.e("","mix time = " + mixTime);
            broadcastMixResult(ret);
            // The intermediate video file is deleted only when the remux returns 0; the mixed
            // audio file is left in place.
            if(ret == 0) {
                FileUtil.delete(videoPath);
            }
        } else if(audioStatus == 2
                || videoStatus == 2) {
            broadcastSynthVideoResult(-1);
        }
    }

    private void broadcastSynthVideoResult(int successCode) {
        Intent intent = new Intent("synthvideo");
        intent.putExtra("result", successCode);
        sendBroadcast(intent);
    }
    /**
     * 广播合成结果
     */
    private void broadcastMixResult(int successCode) {
        Intent intent = new Intent("mix");
        intent.putExtra("result", successCode);
        sendBroadcast(intent);
    }

    /**
     * Returns the path of watermark.png in the config directory. When isBackUp is true, it first
     * makes sure the file is there by copying the bundled asset if the file is missing or empty;
     * for example, an existing zero-length file is deleted and then rewritten.
     */
    public static String getWatermarkPath(Context context,boolean isBackUp)
    {
        String watermark = StorageDirs.getInstance().getConfigDir() + "watermark.png";
        if(!isBackUp)
        {
            return watermark;
        }
        File file = new File(watermark);
        if (file.exists() && file.length() > 0) {
            return watermark;
        }
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = context.getAssets().open("drawable/watermark.png");
            if (is == null) {
                return watermark;
            }
            // Copies in 1 KB chunks until read returns a value of 0 or less.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (IOException e) {
        }
        return watermark;
    }

    @Override
    public void onProgress(int progress) {
        Intent intent = new Intent("updateprogress");
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }

    private boolean isMediaCodecSupported() {
        // Devices reporting the manufacturer SPRD are kept off the hardware encoder path.
        return !"SPRD".equals(Build.MANUFACTURER);
    }
}
