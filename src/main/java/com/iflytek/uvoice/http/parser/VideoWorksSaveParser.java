/*
 * Parses the response string into a Video_works_saveResult with the inherited reflective parser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.Video_works_saveResult;

import java.io.IOException;

public class VideoWorksSaveParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Video_works_saveResult.class);
        } catch (IllegalAccessException e) {
            return new Video_works_saveResult();
        } catch (InstantiationException e) {
            return new Video_works_saveResult();
        }
    }
}
