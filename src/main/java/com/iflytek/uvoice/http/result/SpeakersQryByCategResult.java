/*
 * Collects pages of speakers for a category. addList appends each page to a list created on first
 * use, and hasMore stays true while fewer than total_count are held. mCurPageIndex is only stored
 * in this class.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

/**
 *  配音员查询返回
 */
public class SpeakersQryByCategResult extends BaseResult {

    public int total_count;
    public ArrayList<Speaker> speakers;
    public int mCurPageIndex;

    public int size(){
        return speakers != null ? speakers.size() : 0;
    }

    public boolean hasMore(){
        return size() < total_count;
    }

    public void addList(ArrayList<Speaker> list){
        if(speakers == null){
            speakers = new ArrayList<>();
        }
        speakers.addAll(list);
    }
}
