/*
 * Lets a ResultCallback carry the Speaker a request was made for; it is fixed at construction and
 * read back through getSpeaker().
 */
package com.iflytek.uvoice.http;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.framework.http.ResultCallback;

/**
 * 带有所查询发音人的请求回调
 */
public abstract class SpeakerResultCallback implements ResultCallback {
    private final Speaker speaker;

    public SpeakerResultCallback(Speaker speaker) {
        this.speaker = speaker;
    }

    public Speaker getSpeaker() {
        return speaker;
    }
}
