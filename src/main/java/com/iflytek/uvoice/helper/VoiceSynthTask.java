/*
 * Runs one voice synthesis job and prepares its background music, reporting progress, errors and
 * final paths through SynthListener. startSynthesis requests text segments, falling back to local
 * LrcParser segmentation, and then starts a TtsAudioManager. Its completion triggers
 * resolveOutput, which reuses a converted PCM file, converts an existing source file, or downloads
 * the music first. Progress is split into bands: synthesis maps to 0..progressStart, download to
 * progressStart..progressEnd, and conversion ticks up from progressEnd once a second to at most 99
 * before the final 100. cancel sets a flag that later steps check.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.system.NetworkUtil;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadParams;
import com.iflytek.commonbizhelper.download.baseitem.DownloadItem;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.ffmpeg.FFMPEGCoder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.musicplayer.LrcItem;
import com.iflytek.uvoice.http.request.TextSegmentRequest;
import com.iflytek.uvoice.http.result.TextSegmentResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// 合成任务，包含合成和背景音乐的下载
public class VoiceSynthTask implements DownloadListener, TtsAudioManager.SynthListener {

    private Context context;
    private SynthInfo synthInfo;
    private BgMusic bgMusic;
    /**
     * Created in the segmentation callback; null before then and after cancel.
     */
    private TtsAudioManager synthTask;
    private SynthListener listener;
    /**
     * The background music batch in flight, if any; cancelDownload cancels and clears it.
     */
    private DownloadItem downloadItem;

    /**
     * Set only by cancel and checked at the start of startDownload, resolveOutput and
     * transcodeAsync.
     */
    private boolean cancelled;

    /**
     * Synthesis outputs kept from the TTS completion for the final listener call.
     */
    private String resultPath;
    private String resultExtra;
    /**
     * Background music file and its PCM target; both stay null when there is no music and are then
     * passed to the listener as null.
     */
    private String sourcePath;
    private String targetPath;


    // 进度划分
    public static int progressStart = 50;
    /**
     * Both bands are static, so every instance shares them, and startSynthesis rewrites
     * progressStart for all of them.
     */
    public static int progressEnd = 70;

    /**
     * Seconds counted while converting, added on top of progressEnd.
     */
    private int progressTicks;
    /**
     * Volatile because the conversion runnable sets it while the handler reads it on the handler's
     * thread.
     */
    private volatile boolean ticking;
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reposts itself every second while ticking; with progressEnd 70 the first tick
            // reports 71, and values stop at 99 so that 100 comes only from completion.
            if (msg.what == 0 && ticking) {
                if (listener != null) {
                    int progress = progressEnd + ++progressTicks;
                    if (progress >= 99) {
                        progress = 99;
                    }
                    listener.onProgress(progress);
                }
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };


    public VoiceSynthTask(Context context, SynthInfo synthInfo, BgMusic bgMusic, SynthListener listener) {
        this.context = context;
        this.synthInfo = synthInfo;
        this.bgMusic = bgMusic;
        this.listener = listener;
    }

    public void startSynthesis(final boolean useServer) {
        if (hasNoBgMusic()) {
            // Without music the whole bar belongs to synthesis, so TTS progress maps straight onto
            // 0..100.
            progressStart = 100;
        } else {
            progressStart = 50;
        }
        // 分段
        new TextSegmentRequest(new ResultCallback() {
            @Override
            public void onResult(BaseHttpResult baseResult, int rcode) {
                ArrayList<LrcItem> lrcItems;
                // Codes 1 and 2 use local parsing; any other code uses the server segments unless
                // that list is empty.
                if (rcode == 1 || rcode == 2) {
                    lrcItems = LrcParser.parseLrc(synthInfo.speaking_text);
                } else {
                    TextSegmentResult segmentResult = (TextSegmentResult) baseResult;
                    if (segmentResult.size() != 0) {
                        lrcItems = LrcParser.toLrcItems(segmentResult.segments);
                    } else {
                        lrcItems = LrcParser.parseLrc(synthInfo.speaking_text);
                    }
                }

                // 开始合成
                synthTask = new TtsAudioManager(context, synthInfo, lrcItems,
                        "local".equals(synthInfo.engineType) ? true : useServer,
                        VoiceSynthTask.this);
                synthTask.start();
            }
        }, synthInfo.speaking_text).start(context);
    }

    @Override
    public void onComplete(String audioPath, String micAudioPath) {
        resultPath = audioPath;
        resultExtra = micAudioPath;
        if (listener != null) {
            listener.onProgress(progressStart);
        }
        // 背景音乐的下载与转码
        resolveOutput();
    }

    @Override
    public void onError(int errCode) {
        if (listener != null) {
            // TTS error code 2 becomes listener type 3 and any other code becomes type 2.
            listener.onError(errCode == 2 ? 3 : 2);
        }
    }

    @Override
    public void onProgress(int ttsProgress) {
        if (listener != null) {
            // Scales TTS progress into 0..progressStart: with progressStart 50, TTS 60 reports 30.
            listener.onProgress(progressStart * ttsProgress / 100);
        }
    }

    private void startDownload() {
        if (cancelled) {
            return;
        }
        // Being offline reports type 3, the same type as TTS code 2.
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (listener != null) {
                listener.onError(3);
            }
            return;
        }
        // Without a URL nothing is downloaded and the listener is not called.
        if (bgMusic == null || !StringUtils.isNotEmpty(bgMusic.audio_url)) {
            return;
        }
        // Cancels any earlier batch first, so only one download is tracked.
        cancelDownload();

        downloadItem = new DownloadItem(
                bgMusic.music_id,
                bgMusic.audio_url,
                bgMusic.getFileName(),
                bgMusic.getFileDir());
        DownloadManager.getInstance().startBatch(context, downloadItem, this, null);
    }

    private void cancelDownload() {
        if (downloadItem != null) {
            DownloadManager.getInstance().cancelBatch(downloadItem);
            downloadItem = null;
        }
    }

    private void resolveOutput() {
        if (cancelled) {
            return;
        }
        if (!hasNoBgMusic()) {
            sourcePath = bgMusic.getFilePath();
            // The PCM target is named by a hash of the source path inside the background music
            // directory, so each source maps to one converted file.
            targetPath = StorageDirs.getInstance().getBgMusicDir() + HashUtil.hash(sourcePath);
            // When both files already exist, earlier work is reused and the job completes at once.
            if (FileUtil.exists(targetPath) && FileUtil.exists(sourcePath)) {
                if (listener != null) {
                    listener.onProgress(100);
                    listener.onComplete(resultPath, resultExtra, sourcePath, targetPath);
                }
            } else {
                File sourceFile = new File(sourcePath);
                // A source of 5 KB or less is treated as incomplete: it is deleted and downloaded
                // again.
                if (sourceFile.exists() && sourceFile.length() > 5 * 1024) {
                    transcodeAsync();
                } else {
                    if (sourceFile.exists()) {
                        sourceFile.delete();
                    }
                    startDownload();
                }
            }
        } else {
            if (listener != null) {
                listener.onProgress(100);
                listener.onComplete(resultPath, resultExtra, sourcePath, targetPath);
            }
        }
    }

    private boolean hasNoBgMusic() {
        return (bgMusic == null || StringUtils.isEmpty(bgMusic.audio_url));
    }

    private void transcodeAsync() {
        if (cancelled) {
            return;
        }
        if (listener != null) {
            listener.onProgress(progressEnd);
        }
        CacheForEverHelper.execute(new Runnable() {
            @Override
            public void run() {
                // The ticker runs while the blocking ffmpeg call works inside the runnable handed
                // to CacheForEverHelper.execute.
                ticking = true;
                progressHandler.sendEmptyMessage(0);

                transcodeToPcm(sourcePath, targetPath, "16k", 1);

                ticking = false;
                progressHandler.removeMessages(0);
                if (listener != null) {
                    listener.onProgress(100);
                    listener.onComplete(resultPath, resultExtra, sourcePath, targetPath);
                }
            }
        });
    }

    // 将音频文件转码为pcm，并按指定的采样频率和声道数输出
    public static void transcodeToPcm(String inputPath, String outputPath, String sampleRate, int channels) {
        // Each argument is passed separately, so paths may contain spaces. The output is raw
        // 16-bit little-endian PCM, and -y overwrites an existing file.
        String[] argv = {"ffmpeg", "-y", "-i", inputPath, "-ar", sampleRate, "-ac", String.valueOf(channels), "-acodec", "pcm_s16le", "-f", "s16le", outputPath};
        FFMPEGCoder.ffmpegcore(argv.length, argv);
    }

    // 将文件编码为pcm
    public static void decodeToPcm(String inputPath, String outputPath) {
        // The command is split on single spaces, so neither path may contain a space. Without -y,
        // ffmpeg does not get the overwrite flag.
        String cmdLine = "ffmpeg -i " + inputPath + " -f s16le " + outputPath;
        String[] argv = cmdLine.split(" ");
        FFMPEGCoder.ffmpegcore(argv.length, argv);
    }

    // 音频拼接
    public static void concatAudio(List<String> list, String outputPath) {
        // mkdir creates only the last directory level, which is needed before the list file can be
        // written.
        File t = new File(StorageDirs.getInstance().getWorksDir());
        if (!t.exists()) {
            t.mkdir();
        }
        // The list file is named after the current time in milliseconds.
        String tempFileName = StorageDirs.getInstance().getWorksDir() + System.currentTimeMillis() + ".temp";

        File tempFile = new File(tempFileName);

        FileWriter fw = null;
        try {
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            } else {
                tempFile.delete();
                tempFile.createNewFile();
            }
            fw = new FileWriter(tempFile, true);
            for (int i = 0; i < list.size(); i++) {
                // Writes one concat-demuxer line per input, in list order, with the path in single
                // quotes.
                fw.write("file \'" + list.get(i) + "\' \n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fw != null) {
                    fw.flush();
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // -c copy joins streams without re-encoding, so the inputs need matching formats; the
        // command is split on spaces, so no path may contain a space.
        String textCmd = "ffmpeg -f concat -i " + tempFileName + " -c copy " + outputPath;
        String[] argv = textCmd.split(" ");
        FFMPEGCoder.ffmpegcore(argv.length, argv);

        // The list file is removed once ffmpeg returns.
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    @Override
    public void onStart(DownloadBatch item, DownloadParams downloadParams) {

    }

    @Override
    public void onProgress(DownloadBatch item, long completed, long total, DownloadParams downloadParams) {
        // Maps the download percentage into progressStart..progressEnd: 50% with 50 and 70 reports
        // 60; a total of zero or less counts as 0%.
        int progress = total > 0 ? (int) ((float) completed / total * 100) : 0;
        if (listener != null) {
            listener.onProgress(progressStart + progress * (progressEnd - progressStart) / 100);
        }
    }

    @Override
    public void onComplete(DownloadBatch item, DownloadParams downloadParams) {
        // The downloaded file must exist and exceed 5 KB, the same rule resolveOutput uses, before
        // conversion starts; otherwise the listener gets error type 1.
        String filePath = null;
        if (downloadItem != null) {
            filePath = downloadItem.getFilePath();
        }
        boolean isValid = false;
        if (StringUtils.isNotEmpty(filePath)) {
            File file = new File(filePath);
            isValid = file.exists() && file.length() > 5 * 1024;
        }
        if (isValid) {
            transcodeAsync();
        } else {
            if (listener != null) {
                listener.onError(1);
            }
        }
    }

    @Override
    public void onError(DownloadBatch item, int errcode, DownloadParams downloadParams) {
        if (listener != null) {
            listener.onError(1);
        }
    }

    public void cancel() {
        // Removing handler messages stops the ticker even while a conversion is still running.
        cancelled = true;
        if (synthTask != null) {
            synthTask.stop();
            synthTask = null;
        }
        cancelDownload();
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Error types sent here are 1 for background music download problems, 2 and 3 from synthesis,
     * and 3 also when offline.
     */
    public interface SynthListener {

        void onProgress(int progress);

        void onError(int errType);

        void onComplete(String resultText, String micAudioPath, String sourcePath, String targetPath);
    }

}
