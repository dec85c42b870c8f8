/*
 * Collects pages of background music for a category query. addList and add append to a list that
 * is created on first use, and they skip null or empty input. hasMore compares the number of items
 * held with the server's total_count.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

/**
 * desc   : 根据分类查询背景音乐列表返回
 */
public class Bgmusics_qry_by_categResult extends BaseResult {
    public int total_count;
    public ArrayList<BgMusic> bgmusics;

    public int size(){
        return bgmusics != null ? bgmusics.size() : 0;
    }

    public void addList(ArrayList<BgMusic> list){
        if(list == null || list.isEmpty()){
            return;
        }
        if(bgmusics == null){
            bgmusics = new ArrayList<>();
        }
        bgmusics.addAll(list);
    }

    public void add(BgMusic bgMusic){
        if(bgMusic == null){
            return;
        }
        if(bgmusics == null){
            bgmusics = new ArrayList<>();
        }
        bgmusics.add(bgMusic);
    }

    public boolean hasMore(){
        // For example, 20 held with a total_count of 45 gives true, and a missing list counts as
        // 0.
        return size() < total_count;
    }
}
