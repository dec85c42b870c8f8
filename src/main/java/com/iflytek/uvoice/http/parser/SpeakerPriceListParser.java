package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;

import java.io.IOException;

public class SpeakerPriceListParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Speaker_price_listResult.class);
        } catch (IllegalAccessException e) {
            return new Speaker_price_listResult();
        } catch (InstantiationException e) {
            return new Speaker_price_listResult();
        }
    }
}
