/*
 * Parses response text into a ProgQryResult with the shared reflective mapping in
 * BaseResultParser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.ProgQryResult;

import java.io.IOException;

public class ProgQryParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, ProgQryResult.class);
        } catch (IllegalAccessException e) {
            return new ProgQryResult();
        } catch (InstantiationException e) {
            return new ProgQryResult();
        }
    }
}
