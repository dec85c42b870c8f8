/*
 * Holds scenes and comes with its own parser for them. The nested ResponseParser creates the
 * result and fills the shared fields from the raw reply with parserBaseParam. Only when the
 * resulting body string is non-empty does it parse body as a JSON object and read its scenes array
 * into Scene beans. If body is empty or has no scenes, scenes stays null and size returns zero.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景信息
 *
 */
public class ScenesRequestResult extends BaseResult {
    public ArrayList<Scene> scenes;

    public int size(){
        return scenes != null ? scenes.size() : 0;
    }

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String value) throws IOException {
            ScenesRequestResult result = new ScenesRequestResult();
            parserBaseParam(result, value);
            if(StringUtils.isNotEmpty(result.body)){
                JSONObject object=JSONObject.parseObject(result.body);
                // parseArray yields a List (null when scenes is missing), which is copied here to fit the ArrayList field.
                List<Scene> list=JSON.parseArray(object.getString("scenes") ,Scene.class);
                if(list!=null){
                    result.scenes=new ArrayList<>(list);
                }
            }
            return result;
        }
    }
}
