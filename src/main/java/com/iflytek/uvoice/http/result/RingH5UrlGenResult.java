/*
 * Carries the id returned when a ring H5 page task is created. ResponseParser fills it from the
 * response text; on IllegalAccessException or InstantiationException it hands back an unfilled
 * instance, so gen_id stays null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;

/**
 * 铃声H5页生成任务
 */
public class RingH5UrlGenResult extends BaseResult {
    public String gen_id;

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String content) throws IOException {
            try {
                return parser(content, RingH5UrlGenResult.class);
            } catch (IllegalAccessException e) {
                return new RingH5UrlGenResult();
            } catch (InstantiationException e) {
                return new RingH5UrlGenResult();
            }
        }
    }
}
