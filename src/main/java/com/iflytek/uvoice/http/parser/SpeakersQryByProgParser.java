/*
 * Produces a SpeakersQryByProgResult from the response text via the reflective parser in
 * BaseResultParser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;

import java.io.IOException;

public class SpeakersQryByProgParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, SpeakersQryByProgResult.class);
        } catch (IllegalAccessException e) {
            return new SpeakersQryByProgResult();
        } catch (InstantiationException e) {
            return new SpeakersQryByProgResult();
        }
    }
}
