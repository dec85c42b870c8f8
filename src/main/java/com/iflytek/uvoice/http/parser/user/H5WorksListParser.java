/*
 * Parses response content into an H5WorksListResult with the inherited parser call; both
 * reflection failures fall back to a new H5WorksListResult, and IOException is left to propagate
 * to the caller.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.H5WorksListResult;

import java.io.IOException;

public class H5WorksListParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, H5WorksListResult.class);
        } catch (IllegalAccessException e) {
            return new H5WorksListResult();
        } catch (InstantiationException e) {
            return new H5WorksListResult();
        }
    }
}
