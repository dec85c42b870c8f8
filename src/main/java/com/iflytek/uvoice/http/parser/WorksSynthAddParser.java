/*
 * Converts the response content into a Works_synth_addResult through the inherited
 * reflection-based parser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.Works_synth_addResult;

import java.io.IOException;

public class WorksSynthAddParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Works_synth_addResult.class);
        } catch (IllegalAccessException e) {
            return new Works_synth_addResult();
        } catch (InstantiationException e) {
            return new Works_synth_addResult();
        }
    }
}
