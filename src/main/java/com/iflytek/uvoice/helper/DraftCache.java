/*
 * Plain serializable record of a draft; it has no logic, and all four fields are public and
 * mutable.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;

import java.io.Serializable;

/**
 * 未登录用户退出创作页时缓存的草稿：主播、背景音乐、文本和语速
 */
public class DraftCache implements Serializable {
    /**
     * Fixed version id, so stored drafts keep reading after compatible changes; every non-null
     * field must also be serializable for writing to succeed.
     */
    private static final long serialVersionUID = 1L;

    public Speaker speaker;
    public BgMusic bgMusic;
    public SynthInfo synthInfo;
    public int speakingRate;

    public DraftCache(Speaker speaker, BgMusic bgMusic, SynthInfo synthInfo, int speakingRate) {
        this.speaker = speaker;
        this.bgMusic = bgMusic;
        this.synthInfo = synthInfo;
        this.speakingRate = speakingRate;
    }
}
