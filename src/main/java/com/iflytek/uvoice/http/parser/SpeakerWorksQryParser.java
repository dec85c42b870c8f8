/*
 * Reads the response content into a SpeakerWorksQryResult through the inherited reflection-based
 * parser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;

import java.io.IOException;

public class SpeakerWorksQryParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, SpeakerWorksQryResult.class);
        } catch (IllegalAccessException e) {
            return new SpeakerWorksQryResult();
        } catch (InstantiationException e) {
            return new SpeakerWorksQryResult();
        }
    }
}
