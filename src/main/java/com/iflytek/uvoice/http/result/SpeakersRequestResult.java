/*
 * Holds speakers and comes with its own parser. ResponseParser fills the shared result fields from
 * the raw reply through parserBaseParam. Then, only if body is non-empty, it parses body as a JSON
 * object and maps its speakers array to Speaker beans. A missing body or array leaves speakers
 * null, which size reports as zero. A body that is not a JSON object makes the fastjson parse call
 * throw.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 配音员信息
 *
 */
public class SpeakersRequestResult extends BaseResult {
    public ArrayList<Speaker> speakers;

    public int size(){
        return speakers != null ? speakers.size() : 0;
    }

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String value) throws IOException {
            SpeakersRequestResult result = new SpeakersRequestResult();
            parserBaseParam(result, value);
            if(StringUtils.isNotEmpty(result.body)){
                JSONObject object=JSONObject.parseObject(result.body);
                // The List from parseArray (null when speakers is missing) is copied to match the
                // ArrayList field type.
                List<Speaker> list=JSON.parseArray(object.getString("speakers") ,Speaker.class);
                if(list!=null){
                    result.speakers=new ArrayList<>(list);
                }
            }
            return result;
        }
    }
}
