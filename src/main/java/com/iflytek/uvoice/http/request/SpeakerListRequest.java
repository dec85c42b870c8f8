/*
 * Builds the paged "speaker_list_qry2" request that asks for speakers filtered by tag, type and
 * several int flags, and names the result and parser that decode the reply. The constructors store
 * every filter in final fields, so a request's filters are fixed once it is created. Each call to
 * getRequestData copies those fields into the parameters from initMultipart and serializes them to
 * JSON. The shorter constructor differs only in sending vipOnly as 0.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.SpeakersQryByCategParser;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

public class SpeakerListRequest extends PagedRequest {
    private final String tag;
    private final int qryOfflineSpeaker;
    private final int speakerType;
    private final int needTopPrivate;
    private final int recommend;
    private final int needTotalCount;
    private final int vipOnly;

    public SpeakerListRequest(int pageIndex, int pageSize, ResultCallback resultCallback,
                              String tag, int speakerType, int needTotalCount, int recommend,
                              int qryOfflineSpeaker, int needTopPrivate, int vipOnly) {
        // The operation name and the paging values go to the superclass, and only the filters are
        // kept here.
        super("speaker_list_qry2", pageIndex, pageSize, resultCallback);
        this.tag = tag;
        this.speakerType = speakerType;
        this.needTotalCount = needTotalCount;
        this.recommend = recommend;
        this.qryOfflineSpeaker = qryOfflineSpeaker;
        this.needTopPrivate = needTopPrivate;
        this.vipOnly = vipOnly;
    }

    public SpeakerListRequest(int pageIndex, int pageSize, ResultCallback resultCallback,
                              String tag, int speakerType, int needTotalCount, int recommend, int qryOfflineSpeaker, int needTopPrivate
    ) {
        // Delegates with vipOnly set to 0, so these requests always send "isvip" as 0.
        this(pageIndex, pageSize, resultCallback, tag, speakerType, needTotalCount, recommend, qryOfflineSpeaker, needTopPrivate, 0);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new SpeakersQryByCategResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        return new SpeakersQryByCategParser();
    }

    @Override
    public String getRequestData() {
        // The filters are added on top of whatever initMultipart puts in the parameter set, so
        // both go out in one body.
        ProtocolParams params = initMultipart();
        params.addStringParam("tag", tag);
        params.addIntParam("recommend", recommend);

        // Each int is sent unchanged under its protocol key. For example, needTopPrivate 1 goes
        // out as "need_top_private" 1, and vipOnly 1 goes out as "isvip" 1.
        params.addIntParam("need_top_private", needTopPrivate);
        params.addIntParam("qry_offline_speaker", qryOfflineSpeaker);
        params.addIntParam("need_total_count", needTotalCount);
        params.addIntParam("speaker_type", speakerType);
        params.addIntParam("isvip", vipOnly);
        // The full parameter set is serialized into a single JSON string, and that string is
        // returned as the request data.
        String s = new RequestJsonBuilder().toJsonString(params);
        return s;
    }
}
