/*
 * Builds a VideoTemplateListResult from the response content by passing its class to the inherited
 * parser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;

import java.io.IOException;

public class VideoTemplateListParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, VideoTemplateListResult.class);
        } catch (IllegalAccessException e) {
            return new VideoTemplateListResult();
        } catch (InstantiationException e) {
            return new VideoTemplateListResult();
        }
    }
}
