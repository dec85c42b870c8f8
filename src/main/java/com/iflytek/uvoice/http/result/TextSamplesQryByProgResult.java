/*
 * Collects pages of text templates for a prog. addTextSampleList appends a page. hasMore compares
 * the number of items held with total_count, and isEmpty is true when no items are held.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

/**
 * desc   : 查询特定语音模块的文本例句样例返回
 */
public class TextSamplesQryByProgResult extends BaseResult {
    public int total_count;

    public ArrayList<TextTemplate> textTemplates =new ArrayList<>();

    /**
     * This field is excluded from JSON deserialization, so a parsed reply leaves it at 0.
     */
    @JSONField(deserialize = false)
    public int mCurIndex;

    public int size() {
        return textTemplates != null ? textTemplates.size() : 0;
    }

    public boolean hasMore() {
        return size() < total_count;
    }

    public void addTextSampleList(ArrayList<TextTemplate> list) {
        if (textTemplates == null) {
            textTemplates = new ArrayList<>();
        }
        textTemplates.addAll(list);
    }

    public boolean isEmpty(){
        return size() <= 0;
    }
}
