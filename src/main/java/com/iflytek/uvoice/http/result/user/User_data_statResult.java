/*
 * Reply carrying the user's counts of works, drafts, favorites and VIP speakers, plus
 * most_present_coins.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.http.BaseResult;

public class User_data_statResult extends BaseResult {
    public int works_count;
    public int drafts_count;
    public int fav_count;
    public int vip_speaker_count;
    public int most_present_coins;
}
