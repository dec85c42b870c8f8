/*
 * Holds the result of generating a payment order: the order, its per-speaker lines, the available
 * discounts and an activity tip. The accessors treat null lists as empty. They return null rather
 * than throwing when an index or a discount is missing. free tells callers whether a payment step
 * is needed at all.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

public class Pay_order_genResult extends BaseResult {
    public PayOrder payOrder;
    public ArrayList<PayOrderSpeaker> payOrderSpeakers;
    public ArrayList<PayDiscount> payDiscounts;
    public String activityTip;//活动提示

    public int speakersSize() {
        return payOrderSpeakers != null ? payOrderSpeakers.size() : 0;
    }

    public PayOrderSpeaker getSpeaker(int i) {
        // A negative or out-of-range i, or a null list, yields null instead of an
        // IndexOutOfBoundsException.
        if (speakersSize() > 0 && i >= 0 && i < speakersSize()) {
            return payOrderSpeakers.get(i);
        }
        return null;
    }

    public int discountSize() {
        return payDiscounts != null ? payDiscounts.size() : 0;
    }

    /**
     * The three named getters pass the fixed source codes 1, 2 and 3 to getDiscount.
     */
    public PayDiscount getAlipayDiscount() {
        return getDiscount(1);
    }

    public PayDiscount getWxDiscount() {
        return getDiscount(2);
    }

    public PayDiscount getShengbiDiscount() {
        return getDiscount(3);
    }

    /**
     * Scans the list in order and returns the first discount whose discount_source equals type, or
     * null if none does. When two discounts share a source, only the earlier one is ever returned.
     */
    public PayDiscount getDiscount(int type) {
        if (discountSize() > 0) {
            for (PayDiscount discount : payDiscounts) {
                if (type == discount.discount_source) {
                    return discount;
                }
            }
        }
        return null;
    }

    /**
     * 免费时不需要跳转支付宝或微信支付
     */
    public boolean free() {
        // A real_amount of 0 or below counts as free, so 0 gives true. A null order gives false.
        if (this.payOrder != null) {
            return this.payOrder.real_amount <= 0;
        }
        return false;
    }
}
