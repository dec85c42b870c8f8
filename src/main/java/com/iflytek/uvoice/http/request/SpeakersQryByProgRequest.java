/*
 * Builds the "speakers_qry_by_prog" request that looks up speakers for one sample number, and
 * names the result and parser for the reply. Its parameters are fixed at construction.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.ProtocolRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.SpeakersQryByProgParser;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;

/**
 * Description:根据样例编号获取发音人列表
 */
public class SpeakersQryByProgRequest extends ProtocolRequest {

    /**
     * 构造函数
     */
    public SpeakersQryByProgRequest(ResultCallback callback, int progNo) {
        // The parameters are built by a static helper before super(...) and handed to
        // ProtocolRequest.
        super(callback, "speakers_qry_by_prog", generateParam(progNo));
    }

    private static ProtocolParams generateParam(int progNo) {
        ProtocolParams params = new ProtocolParams();
        params.addIntParam("prog_no", progNo);
        // This request always sends the offline-speaker flag as 1. In SpeakerListRequest, by
        // contrast, the caller chooses it.
        params.addIntParam("qry_offline_speaker", 1);
        return params;
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new SpeakersQryByProgResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        return new SpeakersQryByProgParser();
    }
}
