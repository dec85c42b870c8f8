/*
 * Fetches one voice work by id under "user_works_qry_single", together with its type.
 * UserWorksSingleParser turns the reply into a User_works_qry_singleResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.UserWorksSingleParser;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

/**
 * 用户配音作品信息，查询接口
 */
public class UserWorksQrySingleRequest extends AuthorizedRequest {
    private String worksId;

	/**
	 * type:用户配音作品类型
	 */
    private int type;
    
    public UserWorksQrySingleRequest(ResultCallback l, String worksId) {
    	// The two-argument form defaults type to 1 and delegates, so both constructors end in the
    	// same super call.
    	this(l, worksId, 1);
    }

    public UserWorksQrySingleRequest(ResultCallback l, String worksId,int type) {
        super(l, "user_works_qry_single");
        this.worksId = worksId;
        this.type = type;
    }

    @Override
    public String getRequestData() {
        ProtocolParams p = new ProtocolParams();
        // works_id and type are both sent unconditionally; a work looked up through the short
        // constructor is sent with type 1.
        p.addStringParam("works_id", worksId);
        p.addIntParam("type", type);
        return new RequestJsonBuilder().toJsonString(p);
    }

    /**
     * 创建一个空的结果对象
     **/
    @Override
    public BaseHttpResult createEmptyResult() {
        return new User_works_qry_singleResult();
    }

    /**
     * 获取返回值解析器
     **/
    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new UserWorksSingleParser();
    }
}
