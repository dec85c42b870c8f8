/*
 * Sends text for audit under comm_audit_text, together with an integer type. The reply is read
 * through CommAuditTextParser into a CommAduitTextResult. Both values are fixed in the constructor
 * and written out each time getRequestData runs.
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
import com.iflytek.uvoice.http.parser.CommAuditTextParser;
import com.iflytek.uvoice.http.result.CommAduitTextResult;


/**
 * 文本审核
 */
public class CommAuditTextRequest extends AuthorizedRequest {
    private String text;
    /**
     * Passed through unchanged as the type key; this class sets no range for it.
     */
    private int type;

    public CommAuditTextRequest(ResultCallback callback, String text, int type) {
        super(callback, "comm_audit_text");
        this.text = text;
        this.type = type;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("text", text);
        params.addIntParam("type", type);
        // The body holds two keys from this class, text and type, in addition to whatever a fresh
        // ProtocolParams carries.
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new CommAduitTextResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new CommAuditTextParser();
    }
}
