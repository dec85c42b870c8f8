/*
 * Reply carrying a list of VideoTemplate entries. ResponseParser maps the response text onto this
 * class through the base parser; when that throws IllegalAccessException or InstantiationException
 * it returns a new instance whose videoTemplates is null, so readers should check the list first.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import java.util.ArrayList;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;

public class VideoTemplatesRequestResult extends BaseResult {
    public ArrayList<VideoTemplate> videoTemplates;

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String content) throws IOException {
            try {
                return parser(content, VideoTemplatesRequestResult.class);
            } catch (IllegalAccessException e) {
                return new VideoTemplatesRequestResult();
            } catch (InstantiationException e) {
                return new VideoTemplatesRequestResult();
            }
        }
    }
}
