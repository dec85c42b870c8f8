/*
 * Builds the paged "speaker_price_list" request for one speaker and names the result and parser
 * for its reply. The constructor sets the inherited paging fields, and getRequestData has
 * addPageParams write them next to the speaker id.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.PagedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.SpeakerPriceListParser;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;

/**
 * Description:发音人的订单列表
 */
public class SpeakerPriceListRequest extends PagedRequest {
    private String speakerId;

    public SpeakerPriceListRequest(ResultCallback callback, String speakerId,int pageSize,int pageIndex) {
        super(callback, "speaker_price_list");
        this.speakerId = speakerId;
        // These inherited fields are set after super(...) returns, so they hold the caller's
        // values when addPageParams reads them. The constructor takes pageSize before pageIndex.
        this.pageSize=pageSize;
        this.pageIndex=pageIndex;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("speaker_id", speakerId);
        // Paging parameters are taken from the pageSize and pageIndex values set in the
        // constructor.
        addPageParams(params);
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new Speaker_price_listResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        return new SpeakerPriceListParser();
    }
}
