/*
 * Wraps a user-detail response. It is valid only when userInfo is present and its id is non-empty
 * per StringUtils.isNotEmpty.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.http.BaseResult;

public class User_detail_qryResult extends BaseResult {
    public UserInfo userInfo;
    
    public boolean isValid(){
        return userInfo != null && StringUtils.isNotEmpty(userInfo.id);
    }
}
