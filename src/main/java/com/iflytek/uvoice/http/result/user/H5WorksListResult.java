/*
 * Collects H5 works across pages of a paged list. size counts the loaded works and hasMore
 * compares that count with the inherited total_count. addList appends later pages and skips null
 * or empty ones. The list starts empty rather than null, but the methods still guard against null.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.H5Works;
import com.iflytek.domain.http.BasePagePostResult;

import java.util.ArrayList;
import java.util.List;

public class H5WorksListResult extends BasePagePostResult{
    
    public List<H5Works> workses = new ArrayList<>();

    public int mCurIndex; // h5 页码索引

    public H5WorksListResult() {
    }

    /**
     * deserialize = false tells fastjson not to use these methods when parsing JSON into this
     * object.
     */
    @Override
    @JSONField(deserialize = false)
    public int size(){
        return workses != null ? workses.size():0;
    }

    @Override
    @JSONField(deserialize = false)
    public boolean hasMore() {
        // For example, 20 works loaded with total_count 45 gives true. Once 45 are loaded it
        // becomes false.
        return size() < total_count;
    }

    @JSONField(deserialize = false)
    public void addList(List<H5Works> list) {
        if (list == null || list.isEmpty()) return;
        if (workses == null) {
            workses = new ArrayList<>();
        }
        workses.addAll(list);
    }


}
