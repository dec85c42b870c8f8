/*
 * Reads paging fields from a response body JSON into a BasePagePostResult, converting each string
 * value with NumberUtil.parseInt.
 */
package com.iflytek.domain.http;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtil;

/**
 * @Description 分页结果解析器
 */
public class PagedResultParser extends BaseResultParser {
    
    /**
     * 解析分页字段
     * @param pagedPostResult 分页结果
     * @param body 包体json
     */
    protected void parsePageFields(BasePagePostResult pagedPostResult, JSONObject body) {
        // A null body leaves the result untouched.
        if(body == null) {
            return;
        }
        
        // Each field changes only when its key is present; otherwise it keeps its current value.
        if (body.containsKey("page_number")) {
            pagedPostResult.page_number = NumberUtil.parseInt(body.getString("page_number"));
        }

        if (body.containsKey("next_page_number")) {
            pagedPostResult.next_page_number = NumberUtil.parseInt(body.getString("next_page_number"));
        }

        if (body.containsKey("previous_page_number")) {
            pagedPostResult.previous_page_number = NumberUtil.parseInt(body.getString("previous_page_number"));
        }
        
        if (body.containsKey("last_page_number")) {
            pagedPostResult.last_page_number = NumberUtil.parseInt(body.getString("last_page_number"));
        }

        if (body.containsKey("page_size")) {
            pagedPostResult.page_size = NumberUtil.parseInt(body.getString("page_size"));
        }

        if (body.containsKey("total_count")) {
            pagedPostResult.total_count = NumberUtil.parseInt(body.getString("total_count"));
        }
    }
}
