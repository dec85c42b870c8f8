/*
 * Maps a response string onto a Banners_qryResult through the inherited BaseResultParser.parser
 * reflection mapping.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.Banners_qryResult;

import java.io.IOException;

public class BannersParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Banners_qryResult.class);
        } catch (IllegalAccessException e) {
            return new Banners_qryResult();
        } catch (InstantiationException e) {
            return new Banners_qryResult();
        }
    }
}
