/*
 * Reply carrying one Speaker; it declares no parser of its own.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.http.BaseResult;

public class SpeakerQryResult extends BaseResult {
    public Speaker speaker;
}
