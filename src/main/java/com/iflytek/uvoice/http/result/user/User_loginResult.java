/*
 * Reply carrying the UserInfo returned by login.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.http.BaseResult;

public class User_loginResult extends BaseResult {
    public UserInfo userInfo;
}
