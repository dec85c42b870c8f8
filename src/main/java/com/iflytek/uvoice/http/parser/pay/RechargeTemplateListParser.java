/*
 * Reads a response into Recharge_template_listResult via the inherited parser call; reflection
 * errors give a new empty Recharge_template_listResult rather than an exception, while IOException
 * passes on to the caller unchanged.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;

import java.io.IOException;

public class RechargeTemplateListParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Recharge_template_listResult.class);
        } catch (IllegalAccessException e) {
            return new Recharge_template_listResult();
        } catch (InstantiationException e) {
            return new Recharge_template_listResult();
        }
    }
}
