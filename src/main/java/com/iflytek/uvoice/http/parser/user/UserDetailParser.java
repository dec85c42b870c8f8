/*
 * Reads the response body into a User_detail_qryResult via the inherited parser call; on a
 * reflection error a new empty result comes back, and IOException still reaches the caller.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;

import java.io.IOException;

public class UserDetailParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, User_detail_qryResult.class);
        } catch (IllegalAccessException e) {
            return new User_detail_qryResult();
        } catch (InstantiationException e) {
            return new User_detail_qryResult();
        }
    }
}
