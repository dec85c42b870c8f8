/*
 * Reads response content into a User_registerResult via the inherited parser call; both reflection
 * errors give a freshly built result, while IOException passes through to the caller unchanged.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_registerResult;

import java.io.IOException;

public class UserRegisterParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, User_registerResult.class);
        } catch (IllegalAccessException e) {
            return new User_registerResult();
        } catch (InstantiationException e) {
            return new User_registerResult();
        }
    }
}
