/*
 * Maps the response text onto a Bgmusics_qry_by_categResult using the inherited
 * BaseResultParser.parser reflection mapping.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;

import java.io.IOException;

public class BgMusicsQryByCategParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Bgmusics_qry_by_categResult.class);
        } catch (IllegalAccessException e) {
            return new Bgmusics_qry_by_categResult();
        } catch (InstantiationException e) {
            return new Bgmusics_qry_by_categResult();
        }
    }
}
