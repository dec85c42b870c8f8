/*
 * Serves as a base for requests that send a user_id plus a works_ids list and read back a plain
 * BaseResult. Its only constructor is protected and passes null for both the callback and the key,
 * so a subclass must assign the protected userId and worksIds fields before getRequestData runs.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;

import java.util.List;

public class UserWorksIdsRequest extends AuthorizedRequest {
	protected String userId;
	protected List<String> worksIds;
	
    @Override
    public String getRequestData() {
        ProtocolParams p = new ProtocolParams();
        p.addStringParam("user_id", userId);
        return new RequestJsonBuilder().toJsonString(p, worksIds, "works_ids");
    }

    /**
     * 创建一个空的结果对象
     **/
    @Override
    public BaseHttpResult createEmptyResult() {
        return new BaseResult();
    }

    /**
     * 获取返回值解析器
     **/
    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new BaseResultParser();
    }

    /**
     * Only subclasses, or classes in this package, can call this; the fields are left at null.
     */
    protected UserWorksIdsRequest() {
        super(null, null);
    }

}
