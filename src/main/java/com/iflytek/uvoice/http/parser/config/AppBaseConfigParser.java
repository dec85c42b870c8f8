/*
 * Maps the response string onto an AppBaseConfigResult by handing that class to
 * BaseResultParser.parser.
 */
package com.iflytek.uvoice.http.parser.config;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

import java.io.IOException;

public class AppBaseConfigParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, AppBaseConfigResult.class);
        } catch (IllegalAccessException e) {
            return new AppBaseConfigResult();
        } catch (InstantiationException e) {
            return new AppBaseConfigResult();
        }
    }
}
