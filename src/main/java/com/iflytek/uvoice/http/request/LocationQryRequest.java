/*
 * Looks up home page section locations under location_qry for one location type. The type is fixed
 * at construction and sent as location_type, and the reply goes through LocationQryParser into a
 * LocationQryResult.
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
import com.iflytek.uvoice.http.parser.LocationQryParser;
import com.iflytek.uvoice.http.result.LocationQryResult;


/**
 * 查询首页栏目位置
 */
public class LocationQryRequest extends AuthorizedRequest {
    /**
     * Any int is accepted and sent, including zero and negatives; this class does not restrict it.
     */
    private int locationType;

    public LocationQryRequest(ResultCallback callback, int locationType) {
        super(callback, "location_qry");
        this.locationType = locationType;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addIntParam("location_type", locationType);
        // A new params object is built on each call, so repeated calls on one instance give the
        // same body.
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new LocationQryResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new LocationQryParser();
    }
}
