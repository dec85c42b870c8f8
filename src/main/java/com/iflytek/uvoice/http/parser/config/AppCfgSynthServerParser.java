package com.iflytek.uvoice.http.parser.config;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

import java.io.IOException;

public class AppCfgSynthServerParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, App_cfg_synth_serverResult.class);
        } catch (IllegalAccessException e) {
            return new App_cfg_synth_serverResult();
        } catch (InstantiationException e) {
            return new App_cfg_synth_serverResult();
        }
    }
}
