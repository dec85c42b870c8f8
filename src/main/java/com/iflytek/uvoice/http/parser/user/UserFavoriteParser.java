/*
 * Fills a User_favorite_qryResult from response content with the base class's parser; reflection
 * errors are swallowed and replaced by a fresh result object, while IOException still goes to the
 * caller.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;

import java.io.IOException;

public class UserFavoriteParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, User_favorite_qryResult.class);
        } catch (IllegalAccessException e) {
            return new User_favorite_qryResult();
        } catch (InstantiationException e) {
            return new User_favorite_qryResult();
        }
    }
}
