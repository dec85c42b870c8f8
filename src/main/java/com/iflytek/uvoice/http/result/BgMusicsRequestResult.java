/*
 * Holds a list of background music entries and comes with its own parser. The nested
 * ResponseParser first fills the common result fields through parserBaseParam. Then, only if the
 * body string is non-empty, it reads the bgmusics array from the body with fastjson. When the body
 * or the array is missing, bgmusics stays null and size returns zero.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 背景音乐信息
 *
 */
public class BgMusicsRequestResult extends BaseResult {
    public ArrayList<BgMusic> bgmusics;

    public int size(){
        return bgmusics != null ? bgmusics.size() : 0;
    }

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String value) throws IOException {
            BgMusicsRequestResult result = new BgMusicsRequestResult();
            parserBaseParam(result, value);
            if(StringUtils.isNotEmpty(result.body)){
                JSONObject object=JSONObject.parseObject(result.body);
                // parseArray gives a List, or null when bgmusics is absent, and it is copied into
                // an ArrayList to match the field type.
                List<BgMusic> list = JSON.parseArray(object.getString("bgmusics") ,BgMusic.class);
                if(list != null){
                    result.bgmusics=new ArrayList<>(list);
                }
            }
            return result;
        }
    }
}
