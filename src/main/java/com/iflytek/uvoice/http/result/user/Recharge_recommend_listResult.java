/*
 * Holds recharge recommendations along with coin and user totals. add appends a page to a lazily
 * created list. getCoinAmount turns the coin total into display text through PayOrder.getYuan.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.RechargeRecommend;
import com.iflytek.domain.http.BasePagePostResult;

import java.util.ArrayList;
import java.util.List;

public class Recharge_recommend_listResult extends BasePagePostResult {
    public ArrayList<RechargeRecommend> rechargeRecommends;
    public int total_coin_amount;
    public int total_user_count;

    public void add(List<RechargeRecommend> s) {
        // The list is created here on first use, and the argument is passed straight to addAll.
        if(rechargeRecommends == null)
            rechargeRecommends = new ArrayList<RechargeRecommend>();
        rechargeRecommends.addAll(s);
    }

    public String getCoinAmount(){
        return PayOrder.getYuan(total_coin_amount);
    }

    /**
     * Counts the loaded recommendations, returning 0 while the list is null.
     */
    @Override
    public int size(){
        return rechargeRecommends != null ? rechargeRecommends.size():0;
    }

}
