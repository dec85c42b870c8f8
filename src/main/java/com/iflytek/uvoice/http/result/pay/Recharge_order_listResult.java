/*
 * Builds up recharge orders across pages in one list. size counts the orders held and returns 0
 * while the list is null.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.http.BasePagePostResult;

import java.util.ArrayList;

public class Recharge_order_listResult extends BasePagePostResult {
    public ArrayList<RechargeOrder> rechargeOrders;

    public void addList(ArrayList<RechargeOrder> list) {
        // The list is created on the first call, even if nothing ends up added. The incoming list
        // is then passed as given to addAll.
        if (this.rechargeOrders == null) {
            this.rechargeOrders = new ArrayList<>();
        }
        this.rechargeOrders.addAll(list);
    }

    @Override
    public int size() {
        return rechargeOrders != null ? rechargeOrders.size() : 0;
    }


}
