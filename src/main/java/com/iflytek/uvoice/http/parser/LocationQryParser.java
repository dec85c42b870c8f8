/*
 * Builds a LocationQryResult from the response content via BaseResultParser.parser, which maps
 * fields by reflection.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.LocationQryResult;

import java.io.IOException;

public class LocationQryParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, LocationQryResult.class);
        } catch (IllegalAccessException e) {
            return new LocationQryResult();
        } catch (InstantiationException e) {
            return new LocationQryResult();
        }
    }
}
