/*
 * Fetches one video template's details. The template id is packed into ProtocolParams at
 * construction and handed to ProtocolRequest. VideoTemplateDetailParser turns the reply into a
 * Video_template_detailResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.ProtocolRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.VideoTemplateDetailParser;
import com.iflytek.uvoice.http.result.Video_template_detailResult;

/**
 * 视频模板详情
 */
public class VideoTemplateDetailRequest extends ProtocolRequest {

    public VideoTemplateDetailRequest(ResultCallback responseListener, String template_id) {
        // buildParams must be static because it runs inside the super(...) argument list, where
        // Java allows no instance members.
        super(responseListener, "video_template_detail", buildParams(template_id));
    }

    private static ProtocolParams buildParams(String template_id) {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("template_id", template_id);
        return params;
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new Video_template_detailResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new VideoTemplateDetailParser();
    }
}
