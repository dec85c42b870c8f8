/*
 * Reads response text into a VideoWorksDetailResult with the reflection-based mapping of
 * BaseResultParser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

import java.io.IOException;

public class VideoWorksDetailParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, VideoWorksDetailResult.class);
        } catch (IllegalAccessException e) {
            return new VideoWorksDetailResult();
        } catch (InstantiationException e) {
            return new VideoWorksDetailResult();
        }
    }
}
