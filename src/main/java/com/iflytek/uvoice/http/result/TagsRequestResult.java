/*
 * Holds tags and comes with its own parser. ResponseParser builds a fresh result and fills its
 * common fields with parserBaseParam. When body is non-empty, it reads the tags array from the
 * body as JSON into Tag beans. If body is empty or has no tags array, tags stays null and size
 * returns zero rather than failing.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签信息
 *
 */
public class TagsRequestResult extends BaseResult {
    public ArrayList<Tag> tags;

    public int size(){
        return tags != null ? tags.size() : 0;
    }

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String value) throws IOException {
            TagsRequestResult result = new TagsRequestResult();
            parserBaseParam(result, value);
            if(StringUtils.isNotEmpty(result.body)){
                JSONObject object=JSONObject.parseObject(result.body);
                // The List from parseArray (null when tags is missing) is copied to match the
                // ArrayList field type.
                List<Tag> list=JSON.parseArray(object.getString("tags") ,Tag.class);
                if(list!=null){
                    result.tags=new ArrayList<>(list);
                }
            }
            return result;
        }
    }
}
