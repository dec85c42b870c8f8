/*
 * Builds an App_cfg_sharingResult from the response text with the reflective parser in
 * BaseResultParser.
 */
package com.iflytek.uvoice.http.parser.config;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;

import java.io.IOException;

public class AppCfgSharingParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, App_cfg_sharingResult.class);
        } catch (IllegalAccessException e) {
            return new App_cfg_sharingResult();
        } catch (InstantiationException e) {
            return new App_cfg_sharingResult();
        }
    }
}
