/*
 * Maps the response onto a WorksQryByProgResult through BaseResultParser.parser and reflection.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;

import java.io.IOException;

public class WorksQryByProgParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, WorksQryByProgResult.class);
        } catch (IllegalAccessException e) {
            return new WorksQryByProgResult();
        } catch (InstantiationException e) {
            return new WorksQryByProgResult();
        }
    }
}
