/*
 * Builds the authorized "speker_price_batch_calc" request, which prices one content text for a
 * list of speaker ids, and names the result and parser that decode the reply. The constructor only
 * stores its arguments, and getRequestData turns them into JSON each time it runs.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.SpeakerPriceBatchCalcParser;
import com.iflytek.uvoice.http.result.Speaker_price_batch_calcResult;

import java.util.ArrayList;

/**
 * Description:发音人订单价格批量计算接口
 */
public class SpeakerPriceBatchCalcRequest extends AuthorizedRequest {

    /**
     * Holds the caller's list by reference, so changes the caller makes before getRequestData runs
     * show up in the request.
     */
    private ArrayList<String> speakerIds;
    private String content;
    private int sceneNo;

    public SpeakerPriceBatchCalcRequest(ResultCallback callback, ArrayList<String> speakerIds, String content, int sceneNo) {
        super(callback, "speker_price_batch_calc");
        this.speakerIds = speakerIds;
        this.content = content;
        this.sceneNo = sceneNo;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("content", this.content);
        // Paging is fixed to page index 0 with 50 entries, and both values are sent as strings,
        // not ints.
        params.addStringParam("page_size", "50");
        params.addStringParam("page_index", "0");
        // -1 means no scene number is sent
        if (sceneNo != -1) {
            params.addIntParam("scene_no", sceneNo);
        }
        // The id list goes to the builder separately and is written under "speaker_ids", next to
        // the other parameters.
        return new RequestJsonBuilder().toJsonString(params, speakerIds, "speaker_ids");
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new Speaker_price_batch_calcResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        return new SpeakerPriceBatchCalcParser();
    }
}
