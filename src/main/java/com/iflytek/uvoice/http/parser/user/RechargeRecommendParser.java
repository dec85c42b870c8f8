/*
 * Converts response content into a Recharge_recommend_listResult through the base class's parser;
 * when that fails with IllegalAccessException or InstantiationException, a new result object is
 * returned, and IOException still propagates.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;

import java.io.IOException;

public class RechargeRecommendParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Recharge_recommend_listResult.class);
        } catch (IllegalAccessException e) {
            return new Recharge_recommend_listResult();
        } catch (InstantiationException e) {
            return new Recharge_recommend_listResult();
        }
    }
}
