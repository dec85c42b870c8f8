/*
 * Parses the synthesis server config: parserBaseParam fills the envelope and body text straight
 * into the result, so no merge step follows, and the body's synth_servers array is converted
 * element by element into SynthServer objects.
 */
package com.iflytek.uvoice.http.parser.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthServer;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

import java.io.IOException;
import java.util.ArrayList;

public class AppCfgSynthServerParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        App_cfg_synth_serverResult result = new App_cfg_synth_serverResult();
        parserBaseParam(result, content);
        // An empty body or a body without synth_servers leaves result.synth_servers untouched,
        // while an empty array gives an empty list.
        JSONArray servers = StringUtils.isNotEmpty(result.body)
                ? JSON.parseObject(result.body).getJSONArray("synth_servers") : null;
        if (servers != null) {
            // SynthServer reads itself from its JSON object (it has no bean constructor)
            result.synth_servers = new ArrayList<SynthServer>();
            // Order is kept: server i in the JSON array becomes entry i of the list.
            for (int i = 0; i < servers.size(); i++) {
                result.synth_servers.add(new SynthServer(servers.getJSONObject(i)));
            }
        }
        return result;
    }
}
