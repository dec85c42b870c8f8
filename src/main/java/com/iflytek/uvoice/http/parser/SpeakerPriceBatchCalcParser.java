/*
 * Parses a batch price response by hand: the envelope goes through parserBaseParam, the body maps
 * to Speaker_price_batch_calcResult without its speakerPrices array, which
 * SpeakerPriceListParser.toPrices converts, and the envelope is merged in last.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.Speaker_price_batch_calcResult;

import java.io.IOException;

public class SpeakerPriceBatchCalcParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        BaseResult base = new BaseResult();
        parserBaseParam(base, content);
        Speaker_price_batch_calcResult result = new Speaker_price_batch_calcResult();
        // With an empty body the default result still gets the envelope merged, and speakerPrices
        // stays unset.
        if (StringUtils.isNotEmpty(base.body)) {
            JSONObject body = JSON.parseObject(base.body);
            // Removing the array first keeps toJavaObject from mapping it as beans.
            JSONArray prices = (JSONArray) body.remove("speakerPrices");
            result = body.toJavaObject(Speaker_price_batch_calcResult.class);
            result.speakerPrices = SpeakerPriceListParser.toPrices(prices);
        }
        result.merge(base);
        return result;
    }
}
