/*
 * Saves a custom H5 work on the server with the "h5_works_save" command, always flagged as a
 * temporary work. The constructor only stores the values. getRequestData builds the JSON body from
 * them, and createEmptyResult and getParser give the base request a Works_synth_addResult and its
 * parser.
 */
package com.iflytek.uvoice.create.diyh5.previewdiy.reuqest;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.WorksSynthAddParser;
import com.iflytek.uvoice.http.result.Works_synth_addResult;

/**
 * 提交定制H5作品（模板数据、配音、封面、主副标题），得到临时作品ID后下单
 */
public class WorksSynthRequest extends AuthorizedRequest {
    private String templateId;
    private String templateJson;
    private String audioWorksId;
    private String thumbUrl;
    private String worksName;
    private String subtitle;
    /**
     * Sent unchanged as the integer "del_end_page".
     */
    private int delEndPage;

    public WorksSynthRequest(String templateId, String templateJson, String audioWorksId, String thumbUrl,
                             String worksName, String subtitle, int delEndPage, ResultCallback l) {
        super(l, "h5_works_save");
        this.templateId = templateId;
        this.templateJson = templateJson;
        this.audioWorksId = audioWorksId;
        this.thumbUrl = thumbUrl;
        this.worksName = worksName;
        this.subtitle = subtitle;
        this.delEndPage = delEndPage;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        // works_type and is_temp_works are the same for every request; only the values below vary.
        params.addIntParam("works_type", 8);
        params.addStringParam("is_temp_works", "1");
        params.addStringParam("template_id", templateId);
        // The template JSON is added as a string parameter, not as nested params.
        params.addStringParam("template_data", templateJson);
        params.addStringParam("audio_works_id", audioWorksId);
        params.addStringParam("thumb_url", thumbUrl);
        params.addStringParam("works_name", worksName);
        params.addStringParam("subtitle", subtitle);
        params.addIntParam("del_end_page", delEndPage);
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new Works_synth_addResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new WorksSynthAddParser();
    }
}
