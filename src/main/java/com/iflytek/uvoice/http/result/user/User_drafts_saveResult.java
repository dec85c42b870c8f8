/*
 * Reply carrying the id of a draft after it is saved.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.http.BaseResult;

public class User_drafts_saveResult extends BaseResult {
    public String drafts_id;
}
