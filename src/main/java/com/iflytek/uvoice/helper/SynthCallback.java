/*
 * Adds only setInfo, which forwards to setSynthInfo; everything else is StreamSource's behaviour.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.domain.bean.SynthInfo;

/**
 * 视频模板页试听用的合成音频流，与 StreamSource 相同
 */
public class SynthCallback extends StreamSource {
    public SynthCallback(Context context) {
        super(context);
    }

    public void setInfo(SynthInfo info) {
        setSynthInfo(info);
    }
}
