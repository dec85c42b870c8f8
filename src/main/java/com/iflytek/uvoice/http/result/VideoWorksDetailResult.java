/*
 * Reply carrying the details of one VideoWorks item in works.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.http.BaseResult;

public class VideoWorksDetailResult extends BaseResult {
    public VideoWorks works;
}
