/*
 * Builds the "tag_list_qry2" request for the tags of one type, and decodes its reply with the
 * ResponseParser nested in TagsRequestResult. The tag type is stored at construction and added to
 * the initMultipart parameters when getRequestData runs.
 */
package com.iflytek.uvoice.http.request;

import android.util.Log;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.result.TagsRequestResult;

public class TagsRequest extends PagedRequest {
    private int tagType;

    public TagsRequest(int tagType, ResultCallback callback) {
        super("tag_list_qry2", callback);
        this.tagType = tagType;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = initMultipart();
        params.addIntParam("tag_type", tagType);
        // Serializes the parameters once for the debug log and again for the return value, so the
        // logged text matches the body that is sent.
        Log.d("TagsRequest", "getContent: " + new RequestJsonBuilder().toJsonString(params));
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new TagsRequestResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        return new TagsRequestResult.ResponseParser();
    }
}
