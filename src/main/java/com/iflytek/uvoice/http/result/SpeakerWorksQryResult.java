/*
 * Collects pages of works. addList appends each loaded page to a list created on first use.
 * hasMore stays true while total_count is greater than the number held, for example 40 held out of
 * 55. mCurPageIndex is only stored in this class.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

/**
 * 作品列表查询返回
 *
 */
public class SpeakerWorksQryResult extends BaseResult {
    public int total_count;
    public ArrayList<Works> works;
    public int mCurPageIndex;

    public int size() {
        return works != null ? works.size() : 0;
    }

    public boolean hasMore(){
        return total_count > size();
    }

    public void addList(ArrayList<Works> list){
        if(works == null){
            works = new ArrayList<>();
        }
        works.addAll(list);
    }
}
