/*
 * Asks for categories under category_qry_by_prog, with or without a programme number. The
 * one-argument constructor leaves progNo at -1, and getRequestData sends prog_no only when it is
 * zero or more. The reply goes through CategoryQryByProgParser into a CategoryQryByProgResult.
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
import com.iflytek.uvoice.http.parser.CategoryQryByProgParser;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;


/**
 * 按栏目查询分类
 */
public class CategoryQryByProgRequest extends AuthorizedRequest {

    public CategoryQryByProgRequest(ResultCallback callback) {
        super(callback, "category_qry_by_prog");
    }

    /**
     * -1 marks that no programme was given. The field initializer runs inside the one-argument
     * constructor, so the two-argument constructor overwrites it afterwards.
     */
    private int progNo = -1;

    public CategoryQryByProgRequest(ResultCallback callback, int progNo) {
        this(callback);
        this.progNo = progNo;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        // Example: a progNo of 0 or 3 is sent as prog_no, while -1 or any other negative value
        // leaves the key out of the JSON.
        if (progNo >= 0) {
            params.addIntParam("prog_no", progNo);
        }
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new CategoryQryByProgResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new CategoryQryByProgParser();
    }
}
