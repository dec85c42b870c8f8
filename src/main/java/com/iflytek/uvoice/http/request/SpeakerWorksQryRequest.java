/*
 * Builds the paged "speaker_works_qry" request that lists the works of one speaker, and names the
 * result and parser for the reply. Paging, the total-count flag and the speaker number all go to
 * PagedProtocolRequest in the constructor, so this class keeps no fields of its own.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.PagedProtocolRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.SpeakerWorksQryParser;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;

/**
 * Description: 发音人配音作品列表
 */
public class SpeakerWorksQryRequest extends PagedProtocolRequest {
    public SpeakerWorksQryRequest(ResultCallback callback, int pageIndex, int pageSize, boolean needTotalCount, String speakerNo) {
        // The paging values and the total-count flag are passed as separate arguments. Only the
        // speaker number travels in the parameter set.
        super(callback, "speaker_works_qry", pageIndex, pageSize, needTotalCount, generateParam(speakerNo));
    }

    private static ProtocolParams generateParam(String speakerNo) {
        ProtocolParams params = new ProtocolParams();
        // The speaker number is the only parameter built here and is sent under "speaker_no".
        params.addStringParam("speaker_no", speakerNo);
        return params;
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new SpeakerWorksQryResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        return new SpeakerWorksQryParser();
    }
}
