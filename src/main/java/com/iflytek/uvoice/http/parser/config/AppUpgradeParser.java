/*
 * Parses the response content into an App_upgradeResult, the type UserHelper keeps for upgrade
 * answers, via the inherited reflective parser.
 */
package com.iflytek.uvoice.http.parser.config;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

import java.io.IOException;

public class AppUpgradeParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, App_upgradeResult.class);
        } catch (IllegalAccessException e) {
            return new App_upgradeResult();
        } catch (InstantiationException e) {
            return new App_upgradeResult();
        }
    }
}
