/*
 * Builds up the user's works across pages. It decides whether another page exists by comparing the
 * loaded count with the inherited total_count.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.common.util.log.LogUtil;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.http.BasePagePostResult;

import java.util.ArrayList;

public class Qry_user_works_listResult extends BasePagePostResult {
    public int mCurIndex;
    public ArrayList<UserWorks> userWorksList;

    @Override
    public int size(){
        return userWorksList != null ? userWorksList.size():0;
    }
    
    @Override
    public boolean hasMore() {
        // Logs the loaded size and the total at debug level on every call, before comparing.
        LogUtil.debug("cyli8", "size" + size() + "total_count" + total_count);
        return size() < total_count;
    }
    
    public void addList(ArrayList<UserWorks> list) {
        // Null or empty pages leave the list untouched, so a list that is still null stays null.
        if (list == null || list.isEmpty()) return;
        if (userWorksList == null) {
            userWorksList = new ArrayList<UserWorks>();
        }
        userWorksList.addAll(list);
    }

}
