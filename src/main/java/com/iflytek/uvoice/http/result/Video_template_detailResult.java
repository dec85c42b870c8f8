/*
 * Reply carrying one VideoTemplate in template, with no parser of its own.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.http.BaseResult;

public class Video_template_detailResult extends BaseResult {
    public VideoTemplate template;
}
