/*
 * Reads the response string into an App_alipay_noResult using BaseResultParser.parser's reflection
 * mapping.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

import java.io.IOException;

public class AppAlipayNoParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, App_alipay_noResult.class);
        } catch (IllegalAccessException e) {
            return new App_alipay_noResult();
        } catch (InstantiationException e) {
            return new App_alipay_noResult();
        }
    }
}
