/*
 * Requests one page of background music in a named category via bgmusics_qry_by_categ. Paging
 * values go to the PagedRequest base, which supplies the starting parameters through
 * initMultipart. This class adds the category name and maps the reply to a
 * Bgmusics_qry_by_categResult with BgMusicsQryByCategParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.BgMusicsQryByCategParser;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;

/**
 * 按分类分页查询背景音乐
 */
public class BgMusicListRequest extends PagedRequest {
    private String categName;

    public BgMusicListRequest(int pageIndex, int pageSize, boolean needTotalCount,
            ResultCallback callback, String categName) {
        super("bgmusics_qry_by_categ", pageIndex, pageSize, callback);
        // Applied right after the base constructor, so the flag is set before any request data is
        // built.
        setNeedTotalCount(needTotalCount);
        this.categName = categName;
    }

    @Override
    public String getRequestData() {
        // Built on the base's params rather than a new ProtocolParams, so whatever the base puts
        // there is kept, and categ_name is added to it.
        ProtocolParams params = initMultipart();
        params.addStringParam("categ_name", categName);
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new Bgmusics_qry_by_categResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new BgMusicsQryByCategParser();
    }
}
