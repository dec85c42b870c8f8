/*
 * Carries the server's count of free works the user has left. Its ResponseParser fills a new
 * instance from the response text through the base parser; if that throws IllegalAccessException
 * or InstantiationException it returns an empty instance instead.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;

/**
 * 用户剩余的免费作品数
 */
public class FreeWorksQueryResult extends BaseResult {
    public int count;

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String content) throws IOException {
            try {
                return parser(content, FreeWorksQueryResult.class);
            } catch (IllegalAccessException e) {
                return new FreeWorksQueryResult();
            } catch (InstantiationException e) {
                return new FreeWorksQueryResult();
            }
        }
    }
}
