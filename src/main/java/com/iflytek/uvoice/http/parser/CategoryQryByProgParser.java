/*
 * Converts the response text into a CategoryQryByProgResult with the reflective parser inherited
 * from BaseResultParser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;

import java.io.IOException;

public class CategoryQryByProgParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, CategoryQryByProgResult.class);
        } catch (IllegalAccessException e) {
            return new CategoryQryByProgResult();
        } catch (InstantiationException e) {
            return new CategoryQryByProgResult();
        }
    }
}
