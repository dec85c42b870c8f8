/*
 * Wraps one Scene from the server reply. ResponseParser maps the response text onto this class
 * through the base parser; on IllegalAccessException or InstantiationException it returns an empty
 * instance, leaving scene null for callers to check.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;

/**
 * 单个场景
 */
public class SceneQry2Result extends BaseResult {
    public com.iflytek.domain.bean.Scene scene;

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String content) throws IOException {
            try {
                return parser(content, SceneQry2Result.class);
            } catch (IllegalAccessException e) {
                return new SceneQry2Result();
            } catch (InstantiationException e) {
                return new SceneQry2Result();
            }
        }
    }
}
