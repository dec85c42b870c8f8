/*
 * Reply carrying the award amount granted for binding a recommender.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.http.BaseResult;

public class User_bind_recommenderResult extends BaseResult {
    public int recommended_award_amount;
}
