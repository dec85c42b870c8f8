/*
 * Parses response content into a User_data_statResult with the base class's parser; both
 * reflection failures return a freshly built result, while IOException is not caught and goes to
 * the caller.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_data_statResult;

import java.io.IOException;

public class UserDataStatParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, User_data_statResult.class);
        } catch (IllegalAccessException e) {
            return new User_data_statResult();
        } catch (InstantiationException e) {
            return new User_data_statResult();
        }
    }
}
