/*
 * Maps the response text onto User_drafts_list_qryResult using the base class's parser;
 * IllegalAccessException and InstantiationException both yield a new result object, while
 * IOException is passed on to the caller unchanged.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;

import java.io.IOException;

public class UserDraftsListParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, User_drafts_list_qryResult.class);
        } catch (IllegalAccessException e) {
            return new User_drafts_list_qryResult();
        } catch (InstantiationException e) {
            return new User_drafts_list_qryResult();
        }
    }
}
