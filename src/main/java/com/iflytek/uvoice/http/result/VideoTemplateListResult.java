/*
 * Reply holding a list of VideoTemplate entries in templates, with no parser of its own.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import java.util.ArrayList;
import com.iflytek.domain.http.BaseResult;

public class VideoTemplateListResult extends BaseResult {
    public ArrayList<VideoTemplate> templates;
}
