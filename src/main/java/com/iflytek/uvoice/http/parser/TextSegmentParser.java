/*
 * Parses response content into a TextSegmentResult with BaseResultParser.parser's reflection
 * mapping.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.TextSegmentResult;

import java.io.IOException;

public class TextSegmentParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, TextSegmentResult.class);
        } catch (IllegalAccessException e) {
            return new TextSegmentResult();
        } catch (InstantiationException e) {
            return new TextSegmentResult();
        }
    }
}
