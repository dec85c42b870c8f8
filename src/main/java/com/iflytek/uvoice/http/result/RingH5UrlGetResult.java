/*
 * Carries the address of a ring H5 page in url. ResponseParser builds it from the response text
 * through the base parser, and when that fails with IllegalAccessException or
 * InstantiationException returns a fresh instance whose url is null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;

/**
 * 铃声H5页地址
 */
public class RingH5UrlGetResult extends BaseResult {
    public String url;

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String content) throws IOException {
            try {
                return parser(content, RingH5UrlGetResult.class);
            } catch (IllegalAccessException e) {
                return new RingH5UrlGetResult();
            } catch (InstantiationException e) {
                return new RingH5UrlGetResult();
            }
        }
    }
}
