/*
 * Converts the response text into a User_favorites_qry_listResult via the inherited parser call;
 * on IllegalAccessException or InstantiationException a new result is returned, and only
 * IOException can escape this method.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;

import java.io.IOException;

public class UserFavoritesQryListParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, User_favorites_qry_listResult.class);
        } catch (IllegalAccessException e) {
            return new User_favorites_qry_listResult();
        } catch (InstantiationException e) {
            return new User_favorites_qry_listResult();
        }
    }
}
