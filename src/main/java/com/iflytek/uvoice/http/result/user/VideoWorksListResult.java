/*
 * Collects video works across pages in a list that starts empty. addList skips null or empty pages
 * and size counts what is loaded. hasMore stays true while that count is below the inherited
 * total_count. The JSONField annotations stop fastjson from using these methods while parsing.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.http.BasePagePostResult;

import java.util.ArrayList;

public class VideoWorksListResult extends BasePagePostResult{
    
    public ArrayList<VideoWorks> workses = new ArrayList<>();

    public int mCurIndex;

    public VideoWorksListResult() {
    }

    @Override
    @JSONField(deserialize = false)
    public int size(){
        return workses != null ? workses.size():0;
    }

    @Override
    @JSONField(deserialize = false)
    public boolean hasMore() {
        // For example, no works loaded with total_count 0 gives false, so an empty result reports
        // no further pages.
        return size() < total_count;
    }

    @JSONField(deserialize = false)
    public void addList(ArrayList<VideoWorks> list) {
        if (list == null || list.isEmpty()) return;
        if (workses == null) {
            workses = new ArrayList<>();
        }
        workses.addAll(list);
    }


}
