/*
 * Pages of payment orders build up into one list. addList appends each new page and creates the
 * list lazily. size overrides the base class to count the orders held, giving 0 while the list is
 * null.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.http.BasePagePostResult;

import java.util.ArrayList;

public class Pay_order_listResult extends BasePagePostResult {
    public ArrayList<PayOrder> payOrders;

    @Override
    public int size() {
        return payOrders != null ? payOrders.size() : 0;
    }

    public void addList(ArrayList<PayOrder> list) {
        // Null or empty pages are ignored, so the list stays null until a non-empty page arrives.
        if (list != null && !list.isEmpty()) {
            if (this.payOrders == null) {
                this.payOrders = new ArrayList<>();
            }
            this.payOrders.addAll(list);
        }
    }
}
