/*
 * Converts the response string to a Video_price_listResult through the inherited reflective
 * parser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.Video_price_listResult;

import java.io.IOException;

public class VideoPriceListParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Video_price_listResult.class);
        } catch (IllegalAccessException e) {
            return new Video_price_listResult();
        } catch (InstantiationException e) {
            return new Video_price_listResult();
        }
    }
}
