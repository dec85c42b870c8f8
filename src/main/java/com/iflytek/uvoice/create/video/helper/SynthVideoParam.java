package com.iflytek.uvoice.create.video.helper;

import com.iflytek.domain.bean.videocreate.Dubbing;
import com.iflytek.domain.bean.videocreate.Subtitle;
import com.iflytek.domain.bean.videocreate.Video;

import java.io.Serializable;
import java.util.List;

/**
 * 视频合成参数：VideoSynthHelper填写，随Intent交给SynthVideoService（另一进程），
 * 由VideoEncoder / MovUser / DubbingMixer读取。
 */
public class SynthVideoParam implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mVideoTmpName;
    /** 模板配置、动图配置、字幕文件的文件名（在mEditDir/mResDir下） */
    public String mConfigFileName;
    public String mVideoFileName;
    public String mSubTitleFileName;
    /** 编辑目录：重写的配置、裁剪的图片和合成的中间文件 */
    public String mEditDir;
    /** 模板素材包目录 */
    public String mResDir;
    public String mFontPath;
    /** 合成结果（mp4）的路径 */
    public String mVideoPath;
    public boolean mWatermark;

    public Dubbing mDubbing;
    public List<Subtitle> mSubtitleList;
    public Video mVideo;
}
