/*
 * Builds the "speaker_qry" request that fetches details for one speaker number, and names the
 * result and parser that decode the reply. Its parameters are fixed when the object is created.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.ProtocolRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.SpeakerQryParser;
import com.iflytek.uvoice.http.result.SpeakerQryResult;

/**
 * Description:获取发音人详细信息
 */
public class SpeakerQryRequest extends ProtocolRequest {
    /**
     * 构造函数
     */
    public SpeakerQryRequest(ResultCallback callback, String speakerNo) {
        // The parameter set is built by a static helper, because instance code cannot run before
        // super(...). It is handed to ProtocolRequest once, at construction.
        super(callback, "speaker_qry", generateParam(speakerNo));
    }

    private static ProtocolParams generateParam(String speakerNo) {
        ProtocolParams params = new ProtocolParams();
        // The speaker number is the only parameter and is passed on exactly as the caller gave it.
        params.addStringParam("speaker_no", speakerNo);
        return params;
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new SpeakerQryResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        return new SpeakerQryParser();
    }
}
