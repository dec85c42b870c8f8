/*
 * Carries the VIP price options and a text describing the current price activity. ResponseParser
 * maps the response text onto this class through the base parser; on IllegalAccessException or
 * InstantiationException it returns a blank instance, so both vipPrices and vipPriceActivityDesc
 * are null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VipPrice;
import java.util.ArrayList;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;

public class VipPriceListRequestResult extends BaseResult {
    public ArrayList<VipPrice> vipPrices;
    public String vipPriceActivityDesc;

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String content) throws IOException {
            try {
                return parser(content, VipPriceListRequestResult.class);
            } catch (IllegalAccessException e) {
                return new VipPriceListRequestResult();
            } catch (InstantiationException e) {
                return new VipPriceListRequestResult();
            }
        }
    }
}
