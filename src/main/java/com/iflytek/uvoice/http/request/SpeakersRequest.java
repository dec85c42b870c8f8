/*
 * Builds a "speaker_list_qry2" request from a speaker type and a tag, both sent as strings. Its
 * reply is decoded by the ResponseParser nested in SpeakersRequestResult. It targets the same
 * operation as SpeakerListRequest, but with fewer filters and no paging arguments in its
 * constructor.
 */
package com.iflytek.uvoice.http.request;

import android.util.Log;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.result.SpeakersRequestResult;

public class SpeakersRequest extends PagedRequest {
    /**
     * No code in this class assigns this field or needTopPrivate, so both are always sent with the
     * int default 0.
     */
    private int qryOfflineSpeaker;
    private int needTopPrivate;
    private String speakerType;
    private String tag;

    public SpeakersRequest(String speakerType, String tag, ResultCallback callback) {
        super("speaker_list_qry2", callback);
        this.speakerType = speakerType;
        this.tag = tag;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = initMultipart();
        params.addStringParam("speaker_type", speakerType);
        params.addIntParam("qry_offline_speaker", qryOfflineSpeaker);
        params.addIntParam("need_top_private", needTopPrivate);
        params.addStringParam("tag", tag);
        // The JSON is built once for the debug log and again for the return value. Both come from
        // the same parameters, so the logged text matches what is sent.
        Log.d("SpeakersRequest", "getContent: " + new RequestJsonBuilder().toJsonString(params));
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new SpeakersRequestResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        // A new parser instance is created for every call.
        return new SpeakersRequestResult.ResponseParser();
    }
}
