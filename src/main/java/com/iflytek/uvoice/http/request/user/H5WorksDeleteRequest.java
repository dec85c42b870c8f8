/*
 * Sends a batch delete of H5 works to the server under the key "h5_works_del", with the ids as a
 * list, and reads back only a plain BaseResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

import java.util.List;

public class H5WorksDeleteRequest extends AuthorizedRequest {

    /**
     * Ids sent as the "works_ids" list; the constructor stores the caller's list reference, not a
     * copy, so changes made to that list before the body is built show up in it.
     */
    private List<String> worksIds;

    public H5WorksDeleteRequest(ResultCallback l, List<String> worksIds) {
        super(l, "h5_works_del");
        this.worksIds = worksIds;
    }

    @Override
    public String getRequestData() {
        // The parameter object stays empty; the whole payload is the id list, which the builder
        // attaches under "works_ids".
        ProtocolParams p = new ProtocolParams();
        return new RequestJsonBuilder().toJsonString(p, worksIds, "works_ids");
    }

    /** 创建一个空的结果对象 **/
    @Override
    public BaseHttpResult createEmptyResult() {
        return new BaseResult();
    }

    /** 获取返回值解析器 **/
    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new BaseResultParser();
    }
}
