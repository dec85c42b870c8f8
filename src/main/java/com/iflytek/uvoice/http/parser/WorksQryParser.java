/*
 * Produces a WorksQryResult from response text using the reflective mapping inherited from
 * BaseResultParser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.WorksQryResult;

import java.io.IOException;

public class WorksQryParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, WorksQryResult.class);
        } catch (IllegalAccessException e) {
            return new WorksQryResult();
        } catch (InstantiationException e) {
            return new WorksQryResult();
        }
    }
}
