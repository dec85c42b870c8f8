/*
 * Maps the response text onto Qry_user_works_listResult with the base class's parser; if that
 * throws a reflection error, a new Qry_user_works_listResult is returned, and IOException still
 * propagates.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;

import java.io.IOException;

public class UserWorksListParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Qry_user_works_listResult.class);
        } catch (IllegalAccessException e) {
            return new Qry_user_works_listResult();
        } catch (InstantiationException e) {
            return new Qry_user_works_listResult();
        }
    }
}
