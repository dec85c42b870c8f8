/*
 * Adds no behaviour; isSameAs compares it like any other StreamSource.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

/**
 * 视频详情页试听用的合成音频流，与 StreamSource 相同
 */
public class SynthStreamSource extends StreamSource {
    public SynthStreamSource(Context context) {
        super(context);
    }
}
