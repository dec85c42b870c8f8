/*
 * Reply type with no fields of its own beyond what BaseResult holds.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;

public class TextTemplatesRequestResult extends BaseResult {

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String content) throws IOException {
            try {
                // Maps the response text onto this class through the base parser; on
                // IllegalAccessException or InstantiationException the catches return a blank
                // instance instead of propagating the error.
                return parser(content, TextTemplatesRequestResult.class);
            } catch (IllegalAccessException e) {
                return new TextTemplatesRequestResult();
            } catch (InstantiationException e) {
                return new TextTemplatesRequestResult();
            }
        }
    }
}
