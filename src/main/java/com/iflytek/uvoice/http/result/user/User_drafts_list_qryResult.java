/*
 * Collects the user's drafts across pages. addList appends non-empty pages, and size and hasMore
 * compare the loaded count with the inherited total_count. filt strips null entries. The JSONField
 * annotations keep fastjson from using these methods during parsing.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.http.BasePagePostResult;

import java.util.ArrayList;

public class User_drafts_list_qryResult extends BasePagePostResult {
    public ArrayList<UserDrafts> userDraftsList;

    public int mCurIndex; // 页码索引

    public User_drafts_list_qryResult() {
    }

    @Override
    @JSONField(deserialize = false)
    public int size(){
        return userDraftsList != null ? userDraftsList.size():0;
    }

    @Override
    @JSONField(deserialize = false)
    public boolean hasMore() {
        // Stays true while fewer drafts are loaded than total_count, for example 10 loaded out of
        // 12.
        return size() < total_count;
    }

    @JSONField(deserialize = false)
    public void addList(ArrayList<UserDrafts> list) {
        if (list == null || list.isEmpty()) return;
        if (userDraftsList == null) {
            userDraftsList = new ArrayList<>();
        }
        userDraftsList.addAll(list);
    }

    public void filt() {
        if(size() > 0){
            // Removes null items in place. After each removal, i and n both drop by one so that
            // the element shifted into slot i is checked next. For example, with [a, null, null,
            // b], index 1 is removed twice, leaving [a, b] with n=2.
            for (int i = 0, n = size(); i < n; i++) {
                UserDrafts item = userDraftsList.get(i);
                if(item == null){
                    userDraftsList.remove(i);
                    i--;
                    n--;
                }
            }
        }
    }

}
