/*
 * Parses a response into a User_drafts_saveResult through the inherited parser call; either
 * reflection failure gives a new User_drafts_saveResult, and IOException is not caught, so it
 * propagates.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;

import java.io.IOException;

public class UserDraftsSaveParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, User_drafts_saveResult.class);
        } catch (IllegalAccessException e) {
            return new User_drafts_saveResult();
        } catch (InstantiationException e) {
            return new User_drafts_saveResult();
        }
    }
}
