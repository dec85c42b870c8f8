/*
 * Parses the response body into a User_loginResult with the base class's parser; reflection
 * failures return a new empty User_loginResult, and IOException is not caught, so it reaches the
 * caller.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import java.io.IOException;

public class UserLoginParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, User_loginResult.class);
        } catch (IllegalAccessException e) {
            return new User_loginResult();
        } catch (InstantiationException e) {
            return new User_loginResult();
        }
    }
}
