/*
 * Maps the response text onto a Video_template_detailResult using BaseResultParser.parser and
 * reflection.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.Video_template_detailResult;

import java.io.IOException;

public class VideoTemplateDetailParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Video_template_detailResult.class);
        } catch (IllegalAccessException e) {
            return new Video_template_detailResult();
        } catch (InstantiationException e) {
            return new Video_template_detailResult();
        }
    }
}
