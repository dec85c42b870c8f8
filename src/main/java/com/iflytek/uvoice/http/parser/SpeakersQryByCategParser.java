/*
 * Maps the response onto a SpeakersQryByCategResult by calling BaseResultParser.parser with that
 * class.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

import java.io.IOException;

public class SpeakersQryByCategParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, SpeakersQryByCategResult.class);
        } catch (IllegalAccessException e) {
            return new SpeakersQryByCategResult();
        } catch (InstantiationException e) {
            return new SpeakersQryByCategResult();
        }
    }
}
