/*
 * Updates one H5 work under "h5_works_update". It always sends works_id and adds status_at and
 * audio_url only when they pass StringUtils.isNotEmpty, so a caller can change either field alone.
 * The reply is a plain BaseResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

public class H5WorksUpdateRequest extends AuthorizedRequest {

    private String worksId;
    private String statusAt;
    private String audioUrl;

    public H5WorksUpdateRequest(ResultCallback l, String worksId,
                                 String statusAt, String audioUrl) {
        super(l, "h5_works_update");
        this.worksId = worksId;
        this.statusAt = statusAt;
        this.audioUrl = audioUrl;
    }

    @Override
    public String getRequestData() {
        ProtocolParams p = new ProtocolParams();
        // works_id is sent unconditionally, unlike the two optional fields below.
        p.addStringParam("works_id", worksId);
        // A statusAt that fails StringUtils.isNotEmpty, such as "", leaves status_at out of the
        // request rather than sending an empty value; audioUrl is handled the same way.
        if (StringUtils.isNotEmpty(statusAt)) {
            p.addStringParam("status_at", statusAt);
        }
        if (StringUtils.isNotEmpty(audioUrl)) {
            p.addStringParam("audio_url", audioUrl);
        }
        RequestJsonBuilder rjb = new RequestJsonBuilder();

        return rjb.toJsonString(p);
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
