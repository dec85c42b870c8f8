/*
 * Parses a speaker price list response: the envelope comes from parserBaseParam, the body is
 * mapped to Speaker_price_listResult minus its speakerPrices array, and toPrices turns that array
 * into SpeakerPrice objects; toPrices is also used by the batch price parser in this package.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;

import java.io.IOException;
import java.util.ArrayList;

public class SpeakerPriceListParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        BaseResult base = new BaseResult();
        parserBaseParam(base, content);
        Speaker_price_listResult result = new Speaker_price_listResult();
        if (StringUtils.isNotEmpty(base.body)) {
            JSONObject body = JSON.parseObject(base.body);
            // remove returns null when the key is absent, and toPrices passes that through as a
            // null list.
            JSONArray prices = (JSONArray) body.remove("speakerPrices");
            result = body.toJavaObject(Speaker_price_listResult.class);
            result.speakerPrices = toPrices(prices);
        }
        // The merge with the envelope result runs on both paths, so an empty body still yields a
        // result carrying it.
        result.merge(base);
        return result;
    }

    /** SpeakerPrice reads itself from its JSON object (it has no bean constructor). */
    static ArrayList<SpeakerPrice> toPrices(JSONArray prices) {
        // A missing array yields null, not an empty list; an empty array yields an empty list.
        if (prices == null) {
            return null;
        }
        ArrayList<SpeakerPrice> list = new ArrayList<SpeakerPrice>();
        // Order is kept: element i of the JSON array becomes element i of the list.
        for (int i = 0; i < prices.size(); i++) {
            list.add(new SpeakerPrice(prices.getJSONObject(i)));
        }
        return list;
    }
}
