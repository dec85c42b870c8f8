/*
 * Builds up the user's favorites across pages by appending each non-empty page. It reports whether
 * more remain by comparing the loaded count with the inherited total_count. filt removes entries
 * where the entry or its works is null.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.domain.http.BasePagePostResult;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class User_favorites_qry_listResult extends BasePagePostResult {
    public ArrayList<UserFavorites> favoritesList;
    
    /**
     * Excluded from fastjson deserialization, so parsing never sets this page index.
     */
    @JSONField(deserialize = false)
    public int mCurIndex; // 页码索引
    
    @Override
    public int size() {
        return favoritesList != null ? favoritesList.size() : 0;
    }
    
    public void addList(ArrayList<UserFavorites> list) {
        if (list == null || list.isEmpty()) return;
        if (favoritesList == null) {
            favoritesList = new ArrayList<>();
        }
        favoritesList.addAll(list);
    }
    
    public void filt() {
        if (size() > 0) {
            // Removes an entry when it or its works is null. After each removal, i and n step back
            // together so the element that shifts into the slot is not skipped.
            for (int i = 0, n = size(); i < n; i++) {
                UserFavorites item = favoritesList.get(i);
                if (item == null || item.works == null) {
                    favoritesList.remove(i);
                    i--;
                    n--;
                }
            }
        }
    }
    
    @Override
    public boolean hasMore() {
        
        // For example, 30 favorites loaded with total_count 30 gives false.
        return size() < total_count;
    }
}
