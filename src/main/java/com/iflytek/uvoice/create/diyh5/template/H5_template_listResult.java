/*
 * One page of H5 templates.
 */
package com.iflytek.uvoice.create.diyh5.template;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.http.BasePagePostResult;

import java.util.ArrayList;

/**
 * H5模板列表请求的结果；整份缓存在CacheForEverHelper里，所以可序列化
 */
public class H5_template_listResult extends BasePagePostResult {
    public ArrayList<H5TemplateInfo> templates;

    /**
     * Counts the templates, with a missing list counted as 0. Deserialization is turned off for
     * this getter.
     */
    @Override
    @JSONField(deserialize = false)
    public int size() {
        return templates != null ? templates.size() : 0;
    }
}
