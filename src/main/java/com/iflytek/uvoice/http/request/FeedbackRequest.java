/*
 * Submits user feedback under the feedback command. The message content and a contact string are
 * stored by the constructor and sent as the content and contact keys. The reply is handled by the
 * plain BaseResultParser into a BaseResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;


/**
 * 意见反馈
 */
public class FeedbackRequest extends AuthorizedRequest {
    private String content;
    private String contact;

    public FeedbackRequest(ResultCallback callback, String content, String contact) {
        super(callback, "feedback");
        this.content = content;
        this.contact = contact;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        // Neither value is checked here; null or empty strings go to addStringParam as given.
        params.addStringParam("content", content);
        params.addStringParam("contact", contact);
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new BaseResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new BaseResultParser();
    }
}
