/*
 * Reply telling whether a work is in the user's favorites; any is_stored value other than 1 reads
 * as not stored.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.http.BaseResult;

public class User_favorite_qryResult extends BaseResult {
    public int is_stored;

    /**
     * 作品已收藏：is_stored为1
     */
    public boolean isStored() {
        return is_stored == 1;
    }
}
