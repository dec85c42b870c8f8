/*
 * Maps response text onto an App_weixin_pry_infoResult through the inherited reflection-based
 * parser.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

import java.io.IOException;

public class AppWeixinPryInfoParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, App_weixin_pry_infoResult.class);
        } catch (IllegalAccessException e) {
            return new App_weixin_pry_infoResult();
        } catch (InstantiationException e) {
            return new App_weixin_pry_infoResult();
        }
    }
}
