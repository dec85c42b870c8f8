/*
 * Builds a video from a template. It loads the template's subtitle, layer, dubbing and POI config
 * from its material directory, applies the user's edited text and image materials, then either
 * reuses a finished file whose name comes from hashing the edits, or writes the edited config into
 * a per-template, per-device edit directory. From there it renders the dubbing clips one by one
 * through ClipSynthTask and finally starts SynthVideoService. Broadcasts from the synthesis side
 * arrive in actionReceiver and are mostly forwarded as messages to the handler, which owns the
 * shared progress counter and reports to the Callback. Callers construct it (which registers the
 * receiver), then call loadConfig, then applyMaterials, and finish with cancel or destroy.
 */
package com.iflytek.uvoice.create.video.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.DeviceUtils;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.ProcessUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.videocreate.Dubbing;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.domain.bean.videocreate.Subtitle;
import com.iflytek.domain.bean.videocreate.Video;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.service.SynthVideoService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * VideoSynthHelper用来实现视频合成
 * 包含配音合成和视频合成
 */

public class VideoSynthHelper implements ClipSynthTask.SynthTaskListener {

    /**
     * Used to register and unregister the receiver, start and stop the service, and build the clip
     * task, so it must outlive the whole job.
     */
    private Context context;

    private VideoTemplate template;
    private String editDir;
    private String subtitleFilePath;
    private String videoFilePath;

    /**
     * Created lazily on the first clip and reused for every later clip.
     */
    private ClipSynthTask clipTask;
    private Dubbing dubbing;

    /**
     * Filled by loadSubtitles in file order; edited in place by applyMaterials and written back by
     * saveSubtitles.
     */
    private List<Subtitle> subtitles = new ArrayList<>();

    //POI数据
    public Poi_data poiData;

    private Video video;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this helper, so
     * construction must happen on a Looper thread. Every step of the pipeline, and every change to
     * progress apart from the reset inside prepareAsync, is funnelled through here so those steps
     * run one after another.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Starting at 1 shows immediate movement. If there are no clips to render,
                // startClipTask returns false and the flow goes straight to video synthesis.
                case CLIP_TASK_START:
                    progress = 1;
                    if(listener != null){
                        listener.onProgress(progress);
                    }

                    clipIndex = 0;
                    if(!startClipTask()){
                        startSynthService();
                    }
                    break;
                case CLIP_TASK_FINISH:
                    clipIndex++;

                    if(listener != null){
                        // The term is computed with integer division. With two clips: after the
                        // first, 1*3/2 = 1, so progress becomes 2; after the second, 2*3/2 = 3, so
                        // progress becomes 5. The counter only advances when a listener is set.
                        progress += (clipIndex * 3) / dubbing.clipSize();
                        listener.onProgress(progress);
                    }

                    if(!startClipTask()){
                        startSynthService();
                    }
                    break;
                case PROGRESS:
                    if(listener != null){
                        listener.onProgress((Integer) msg.obj);
                    }
                    break;
                // A self-rescheduling chain that adds one per tick until progressEnd. For example,
                // with end 85 it reports 11, 12 and so on up to 84, and stops silently when it
                // reaches 85. It also stops if the listener is null. Any removeMessages(TICK)
                // breaks the chain.
                case TICK:
                    progress++;
                    int progressEnd = msg.arg1;
                    int tickTime = msg.arg2;
                    if(listener != null && progress < progressEnd){
                        listener.onProgress(progress);
                        sendMessageDelayed(Message.obtain(this, TICK, progressEnd, tickTime), tickTime);
                    }
                    break;
                // outputPath was fixed by hasCachedOutput before the job began, so it names the
                // finished file.
                case SUCCESS:
                    if(listener != null){
                        listener.onSuccess(outputPath);
                    }
                    stopSynthService();
                    break;
                case ERROR:
                    // Removes any partial output so a later hasCachedOutput call cannot treat it
                    // as a cache hit.
                    FileUtil.deleteFile(outputPath);
                    if(listener != null){
                        listener.onError();
                    }
                    stopSynthService();
                    break;
                case SYNTH_START:
                    startSynthService();
                    break;
                default:
                    return;
            }
        }
    };

    /**
     * Translates service broadcasts into handler messages, except ACTION_PROGRESS, which reports
     * straight to the listener from onReceive.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ACTION_SYNTH.equals(action)){
                // A missing result extra defaults to -1, which counts as failure.
                int ret = intent.getIntExtra("result", -1);
                onSynthResult(ret);
                return;
            }

            if(ACTION_MIX.equals(action)){
                int ret = intent.getIntExtra("result", -1);
                onMixResult(ret);
                return;
            }

            if(ACTION_SYNTH_TYPE.equals(action)){
                boolean mediacodec = intent.getBooleanExtra("mediacodec", false);
                // Without a hardware codec there is no real progress, so a TICK chain with
                // synthTickMs creeps toward 85. With a codec, the remaining span up to 85 is kept
                // for scaling real progress updates.
                if(!mediacodec){
                    handler.obtainMessage(TICK, 85, synthTickMs).sendToTarget();
                }
                else{
                    remainingProgress = 85 - progress;
                }
                return;
            }

            if(ACTION_PROGRESS.equals(action)){
                int videoProgress = intent.getIntExtra("progress", 0);
                if(videoProgress > 0 && listener != null){
                    // Scales the percentage into the span left before 85. For example, progress 5
                    // gives remainingProgress 80, and videoProgress 50 reports 5 + 50*80/100 = 45.
                    listener.onProgress(progress + (videoProgress * remainingProgress)/100);
                }
                return;
            }

        }
    };

    private Callback listener;

    /**
     * One counter, 0 to 100, shared by all stages: clips add a few points, synthesis moves it
     * toward 85, and mixing moves it from 85 to 100.
     */
    private int progress;
    private int remainingProgress; // 剩余进度
    private int synthTickMs; // 视频合成进度走动的时间间隔，使进度条缓慢增加
    private int mixTickMs;   // 视频混音进度走动的时间间隔
    private int clipIndex;

    /**
     * Set only by hasCachedOutput, and read by the worker, the service parameters and the SUCCESS
     * and ERROR handling.
     */
    private String outputPath;
    private boolean watermark;

    public VideoSynthHelper(Context context, VideoTemplate vtmp, Callback listener){
        this.context = context;
        this.template = vtmp;
        this.listener = listener;

        // The directory is keyed by template id and device id, so different templates do not share
        // an edit directory.
        editDir = StorageDirs.getInstance().getVideoTempDir(this.context)
                + this.template.id + File.separator + DeviceUtils.getId() + File.separator;
        // If the directory cannot be created, both file paths stay null.
        if(StorageDirs.makeDirs(editDir)){
            subtitleFilePath = editDir + "subtitle.txt";
            videoFilePath = editDir + "video.txt";
        }

        registerActions();

        // This runs before loadConfig, so dubbing is still null here and the tick formula uses
        // zero clips unless setVideoDuration is called again later.
        setVideoDuration(template.video_duration);
    }
    private void registerActions(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SYNTH);
        filter.addAction(ACTION_MIX);
        filter.addAction(ACTION_SYNTH_TYPE);
        filter.addAction(ACTION_PROGRESS);
        // From API 33 on, a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            context.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else{
            context.registerReceiver(actionReceiver, filter);
        }
    }
    private void unregisterActions(){
        if(actionReceiver != null){
            context.unregisterReceiver(actionReceiver);
            // Nulling the receiver makes a second call a no-op instead of unregistering twice,
            // which Android rejects.
            actionReceiver = null;
        }
    }

    public String getEditDir(){
        return editDir;
    }

    /**
     * Scales tick intervals to the template's length. For example, 10000 ms with no clips gives
     * 250*180/85 = 529 ms per synthesis tick and 10000*2000/10000 = 2000 ms per mix tick; 20000 ms
     * gives 1058 ms and 4000 ms. Each clip takes two points from the denominator.
     */
    public void setVideoDuration(long duration){
        if(duration > 0){
            int clipCount = dubbing != null ? dubbing.clipSize() : 0;//剪辑片段数据

            synthTickMs = (((int)(duration * 250 / DURATION)) * 180) / (85 - clipCount * 2);
            mixTickMs = (int)(duration * DURATION_MIX / DURATION);
        }
        // This also covers a non-positive duration, where the interval was never computed and is
        // still 0. Anything outside 1 to 30000 ms falls back to the default.
        if(synthTickMs <= 0 || synthTickMs > 30000){
            synthTickMs = DEFAULT_SYNTH_TICK;
        }
        if(mixTickMs <= 0 || mixTickMs > 30000){
            mixTickMs = DEFAULT_MIX_TICK;
        }
    }

    /**
     * The order matters only in that applyMaterials later looks up subtitles, layers and clips by
     * id, so all of them must be loaded first.
     */
    public void loadConfig(VideotmpConfig config){
        loadPoiData(config);//加载POI数据
        //加载字幕数据
        loadSubtitles();
        //动图数据
        loadVideo();
        //剪辑配音数据
        loadDubbing();
    }
    /**
     * The POI values of ImageMaterials are collected in material order and paired with the parsed
     * POI JSON. Nothing is built unless the config names a non-empty file and has materials.
     */
    private void loadPoiData(VideotmpConfig config){
        if(config != null && StringUtils.isNotEmpty(config.poi_data_file)){
            String sPoiData = TextFileUtil.read(template.mMaterialFilePath + config.poi_data_file);
            if(StringUtils.isNotEmpty(sPoiData) && config.materialSize() > 0){
                List<String> poiList = new ArrayList<>();
                for(Material material : config.materials){
                    if(material instanceof ImageMaterial){
                        ImageMaterial im = (ImageMaterial)material;
                        poiList.add(im.poi_data);
                    }
                }
                JSONObject jo = JSON.parseObject(sPoiData);
                poiData = new Poi_data(poiList,jo);
            }
        }
    }
    private void loadSubtitles(){
        String srtFileName = template.mMaterialFilePath + "subtitle.txt";
        try {
            if (StringUtils.isNotEmpty(srtFileName)){
                FileReader fileReader = new FileReader(srtFileName);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                String oneLine;
                // Reading stops at end of file or at the first empty line, so anything after a
                // blank line is ignored. A missing file only prints the exception and leaves the
                // list as it was.
                while((oneLine = bufferedReader.readLine()) != null){
                    if (StringUtils.isEmpty(oneLine)) break;
                    subtitles.add(new Subtitle(oneLine)) ;
                }
                bufferedReader.close();
                fileReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void loadVideo(){
        String content = TextFileUtil.read(template.mMaterialFilePath + "video.txt");
        if(StringUtils.isNotEmpty(content)){
            video = JSON.parseObject(content, Video.class);
            if(video != null){
                video.parserVideo();
            }
        }
    }
    /**
     * Clip audio and background music paths are resolved against the template's material
     * directory.
     */
    private void loadDubbing(){
        String content = TextFileUtil.read(template.mMaterialFilePath + "dubbing.txt");
        if(StringUtils.isNotEmpty(content)){
            dubbing = JSON.parseObject(content, Dubbing.class);
            if(dubbing != null){
                dubbing.parser();
                if(template != null){
                    dubbing.setBgmPath(template.mMaterialFilePath);
                    dubbing.setVoicePath(template.mMaterialFilePath);
                }
            }
        }
        // The fallback is used when dubbing.txt is absent or empty, or parses to null. It then
        // uses bgm.mp3 and voice.mp3 from the material directory and has no clips.
        if(dubbing == null){
            // 没有配音配置时，默认使用bgm和voice
            dubbing = new Dubbing();
            dubbing.mBgmPath = template.mMaterialFilePath + "bgm.mp3";
            dubbing.mVoicePath = template.mMaterialFilePath + "voice.mp3";
        }
    }

    /**
     * If the config has no materials, nothing is applied and no callback fires at all.
     */
    public void applyMaterials(VideotmpConfig config, boolean watermark){
        if(config == null){
            return;
        }

        this.watermark = watermark;

        int size = config.materialSize();
        if(size > 0){
            for(int i = 0; i < size; i++){
                Material material = config.materials.get(i);
                // A text material fills both the first subtitle and the first dubbing clip that
                // share its id. Materials with an empty id are skipped.
                if(material instanceof TextMaterial && StringUtils.isNotEmpty(material.id)){

                    String content = ((TextMaterial) material).destinate;

                    if(subtitles != null && !subtitles.isEmpty()){
                        for(Subtitle subtitle : subtitles){
                            if(material.id.equals(subtitle.id)){
                                subtitle.targetStr = content;
                                break;
                            }
                        }
                    }

                    if(dubbing != null && dubbing.clipSize() > 0){
                        for(Dubbing.Clip clip : dubbing.clips){
                            if(material.id.equals(clip.mId)){
                                clip.setResource(content);
                                break;
                            }
                        }
                    }
                }
                else if(material instanceof ImageMaterial && StringUtils.isNotEmpty(material.id)){

                    if(video != null && video.layerSize() > 0){
                        for(Video.Layer layer : video.layers){
                            if(material.id.equals(layer.mId)){

                                ImageMaterial imageMaterial = (ImageMaterial)material;
                                if(StringUtils.isNotEmpty(imageMaterial.mDesImgPath)){
                                    // Only the file name after the last '/' is kept, so
                                    // "/a/b/pic1.jpg" becomes "pic1.jpg". An image that was never
                                    // edited falls back to the layer's default image.
                                    String exitImgName = imageMaterial.mDesImgPath.substring(imageMaterial.mDesImgPath.lastIndexOf("/") + 1);
                                    layer.resource = exitImgName;
                                }else{
                                    layer.resource = layer.defaultimage;
                                }
                                break;
                            }
                        }
                    }
                }
            }

            if(!hasCachedOutput()){
                prepareAsync();
            }
            else{
                // On a cache hit the result is delivered synchronously on the caller's thread, and
                // no progress is ever reported.
                if(listener != null){
                    listener.onSuccess(outputPath);
                }
            }
        }
    }
    /**
     * The cache key joins subtitle target strings, layer resources, clip resources and the
     * watermark flag, in that order. The output file is named by the hash of that key inside editDir and counts as a hit
     * only if it exists and is non-empty.
     */
    private boolean hasCachedOutput(){
        String toBeMd5 = "";

        if(subtitles != null && !subtitles.isEmpty()){
            for(Subtitle subtitle : subtitles){
                // A null target string is appended as the text "null".
                toBeMd5 += subtitle.targetStr;
            }
        }

        if(video != null && video.layerSize() > 0){
            for(Video.Layer layer : video.layers){
                toBeMd5 += layer.resource;
            }
        }

        if(dubbing != null && dubbing.clipSize() > 0){
            for(Dubbing.Clip clip : dubbing.clips){
                toBeMd5 += clip.resource;
            }
        }

        // The boolean is appended as "true" or "false", so watermarked and plain renders get
        // different cache files.
        toBeMd5 += watermark;

        outputPath = editDir + HashUtil.hash(toBeMd5) + MP4;

        File file = new File(outputPath);
        return file.exists() && file.length() > 0;
    }
    /**
     * File work runs on a background executor. Posting to the handler at the end brings the clip
     * or synthesis start back onto the handler's thread.
     */
    private void prepareAsync(){
        CacheForEverHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Deleting here clears an empty leftover file, since only non-empty files count as
                // cache hits.
                FileUtil.deleteFile(outputPath);

                // 重写字幕文件及动图配置文件
                saveSubtitles();

                if(video != null){
                    TextFileUtil.write(videoFilePath, JSON.toJSONString(video));
                    if(video.layerSize() > 0){
                        for(Video.Layer layer : video.layers){
                            // Layers still on their default image need that image next to
                            // video.txt in editDir. It is copied once and skipped if already
                            // present.
                            if(layer.resource != null && layer.resource.equals(layer.defaultimage)){
                                if(!FileUtil.exists(editDir + layer.defaultimage)){
                                    try {
                                        FileUtil.copyFile(template.mMaterialFilePath + layer.defaultimage, editDir + layer.defaultimage);
                                    } catch (IOException e) {

                                    }
                                }
                            }
                        }
                    }
                }

                // 如果有剪辑片段，则对剪辑片段进程合成，然后再进行视频和配音的合成
                progress = 0;
                // Each clip from index 0 is sent to ClipSynthTask only when dubbing reports a
                // modification; otherwise synthesis starts directly.
                if(dubbing != null && dubbing.hasModify()){ // 有剪辑片段
                    handler.obtainMessage(CLIP_TASK_START).sendToTarget();
                }
                else{
                    handler.obtainMessage(SYNTH_START).sendToTarget();
                }
            }
        });
    }

    private void saveSubtitles(){
        if(subtitles != null && !subtitles.isEmpty()){
            try {
                // Passing false overwrites, so each job writes a fresh subtitle file. Null entries
                // are skipped.
                FileWriter fileWriter = new FileWriter(subtitleFilePath, false);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                int size = subtitles.size();
                Subtitle subtitle;
                for(int i = 0; i < size; i++){
                    subtitle = subtitles.get(i);
                    if(subtitle != null){
                        bufferedWriter.write(subtitle.getLine());
                        bufferedWriter.newLine();
                    }
                }

                bufferedWriter.flush();
                bufferedWriter.close();
                fileWriter.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false once clipIndex passes the last clip, which tells the handler to move on to
     * video synthesis.
     */
    private boolean startClipTask(){
        if(dubbing != null && clipIndex >= 0 && clipIndex < dubbing.clipSize()){
            if(clipTask == null){
                clipTask = new ClipSynthTask(context, this);
            }
            clipTask.start(dubbing.getClip(clipIndex));
            return true;
        }
        return false;
    }

    @Override
    public void onClipDone() {
        // Routed through the handler so clipIndex and progress are only touched on the handler's
        // thread.
        handler.obtainMessage(CLIP_TASK_FINISH).sendToTarget();
    }

    @Override
    public void onClipFailed() {
        handler.obtainMessage(ERROR).sendToTarget();
    }

    private void startSynthService(){
        Intent i = new Intent(context, SynthVideoService.class);
        i.putExtra("action", "synth");
        i.putExtra("synthparam", buildSynthParam());
        context.startService(i);
    }
    private void stopSynthService(){
        if(context != null){
            Intent i = new Intent(context, SynthVideoService.class);
            context.stopService(i);
            // Stopping the service alone is not relied on; the ":synthvideo" process is killed as
            // well, after every SUCCESS, ERROR and cancel.
            Process.killProcess(ProcessUtil.getPid(context, context.getPackageName() + ":synthvideo"));
        }
    }
    /**
     * Hands the service the edited in-memory subtitles, layers and dubbing together with the edit
     * directory holding the rewritten files, and outputPath as the destination.
     */
    private SynthVideoParam buildSynthParam(){
        SynthVideoParam synthVideoParam = new SynthVideoParam();
        synthVideoParam.mVideoTmpName = this.template.name;
        synthVideoParam.mConfigFileName = "config.txt";
        synthVideoParam.mVideoFileName = "video.txt";
        synthVideoParam.mSubTitleFileName = "subtitle.txt";
        synthVideoParam.mEditDir = editDir;
        synthVideoParam.mDubbing = dubbing;
        synthVideoParam.mSubtitleList = subtitles;
        synthVideoParam.mVideo = video;

        synthVideoParam.mFontPath = StorageDirs.getInstance().getCurrentDir() + "simhei.ttf";
        synthVideoParam.mResDir = this.template.mMaterialFilePath;
        synthVideoParam.mVideoPath = outputPath;
        synthVideoParam.mWatermark = watermark;

        return synthVideoParam;
    }

    private void onSynthResult(int ret){
        // Cancels the synthesis TICK chain first so it does not run alongside the mixing chain
        // started below.
        handler.removeMessages(TICK);
        if(ret == 0){
            progress = 85;
            handler.obtainMessage(PROGRESS, progress).sendToTarget();
            // 视频合成成功，定时走动进度，使进度条缓慢增加（从当前progress，增加到100）
            handler.obtainMessage(TICK, 100, mixTickMs).sendToTarget();
        }
        else{
            handler.obtainMessage(ERROR).sendToTarget();
        }
    }

    private void onMixResult(int ret){
        handler.removeMessages(TICK);
        if(ret == 0){
            handler.obtainMessage(SUCCESS).sendToTarget();
        }
        else{
            handler.obtainMessage(ERROR).sendToTarget();
        }
    }

    /**
     * Clearing every pending message ends any TICK chain and queued step. The receiver stays
     * registered until destroy.
     */
    public void cancel(){
        if(clipTask != null){
            clipTask.cancel();
        }
        stopSynthService();
        handler.removeCallbacksAndMessages(null);
    }
    public void destroy(){
        cancel();
        unregisterActions();
        // This deletes the whole edit directory, including every cached output stored in it.
        FileUtil.deleteDir(editDir);
    }

    //进度条走动的常量
    private final static int DEFAULT_SYNTH_TICK = 1000; // 默认的视频合成进度走动时间间隔
    /**
     * Durations are scaled against this 10000 ms reference; a 10000 ms template gets a 2000 ms mix
     * tick from DURATION_MIX.
     */
    private final static int DURATION = 10000; // 基准的动态模板时长
    private final static int DURATION_MIX = 2000; // 基准的动态模板时长对应消息发送的时间间隔
    private final static int DEFAULT_MIX_TICK = 2000; // 默认的视频混音的进度走动时间间隔

    /**
     * The handler's message codes, which must stay distinct.
     */
    private final static int SUCCESS = 0;
    private final static int PROGRESS = 1;
    private final static int ERROR = 2;
    private final static int CLIP_TASK_START = 3;
    private final static int CLIP_TASK_FINISH = 4;
    private final static int TICK = 5;
    private final static int SYNTH_START = 6;

    /**
     * Intent actions the receiver filters on.
     */
    private final static String ACTION_SYNTH = "synthvideo";
    private final static String ACTION_MIX = "mix";
    private final static String ACTION_SYNTH_TYPE = "synthtype";
    private final static String ACTION_PROGRESS = "updateprogress";

    private final static String MP4 = ".mp4";

    /**
     * onSuccess and onError are called on the handler's thread. The exceptions are the cache-hit
     * onSuccess, which runs on the caller's thread, and ACTION_PROGRESS updates, which come from
     * onReceive.
     */
    public interface Callback {
        void onSuccess(String videoPath);
        void onProgress(int progress);
        void onError();
    }

}
