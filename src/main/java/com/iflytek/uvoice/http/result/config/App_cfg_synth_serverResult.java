/*
 * Holds the synthesis servers from a config response and chooses one server URL for a given
 * speaker number.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthServer;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

public class App_cfg_synth_serverResult extends BaseResult {
    public ArrayList<SynthServer> synth_servers ;
    
    public int size(){
        return synth_servers != null ? synth_servers.size():0;
    }

    /**
     * 获取合成服务地址
     */
    public String getServer(String speakerNo){
        // Returns null when speakerNo is empty or there are no servers. Otherwise it returns the
        // URL of the first server whose hasSpeakerNo matches. It falls back to the first server's
        // URL when nothing matches or the match has an empty URL. For example, with servers [A(url
        // a, "x"), B(url b, "y")], "y" gives b and "z" gives a.
        String url = null;
        if(StringUtils.isNotEmpty(speakerNo) && size() > 0){
            for (SynthServer server:synth_servers) {
                if(server.hasSpeakerNo(speakerNo)){
                    url = server.url;
                    break;
                }
            }
            if(StringUtils.isEmpty(url)){
                url = synth_servers.get(0).url;//默认取第一个
            }
        }
        return url;
    }

}
