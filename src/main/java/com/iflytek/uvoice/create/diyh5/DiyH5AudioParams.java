/*
 * Carries the result of making audio for a custom H5 work between screens. It is Serializable so
 * the whole object can travel as a single Intent or Bundle extra. Its fields are public and are
 * set directly.
 */
package com.iflytek.uvoice.create.diyh5;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;

import java.io.Serializable;

/**
 * 定制H5作品的音频制作结果：由高级设置页合成后带回H5预览页，下单时带给支付请求
 */
public class DiyH5AudioParams implements Serializable {
    public PayOrderSpeaker payOrderSpeaker;
    public String temp_works_id;
    public String mWorkName;
    public int gen_type;
    public Scene scene;
    public BgMusic mCurBgMusic;
    public Speaker mAnchor;
    public SynthInfo mSynthInfo;
}
