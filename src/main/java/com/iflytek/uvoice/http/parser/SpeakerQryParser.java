/*
 * Turns the response string into a SpeakerQryResult using BaseResultParser.parser's reflective
 * field mapping.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.SpeakerQryResult;

import java.io.IOException;

public class SpeakerQryParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, SpeakerQryResult.class);
        } catch (IllegalAccessException e) {
            return new SpeakerQryResult();
        } catch (InstantiationException e) {
            return new SpeakerQryResult();
        }
    }
}
