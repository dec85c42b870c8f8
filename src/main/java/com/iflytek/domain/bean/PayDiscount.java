/*
 * Reads one payment-method discount from a fastjson object and keeps its amount as a fen string,
 * which getPay_amount turns into yuan through PayOrder.getYuan.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * 支付方式的优惠：discount_source 1 支付宝，2 微信，3 声币；金额单位分
 */
public class PayDiscount implements Serializable {
    public int discount_source;
    public String pay_amount;
    public String desc_info;

    public PayDiscount() {
    }

    /**
     * Only keys present in obj are copied, so a missing key leaves discount_source at 0 and the
     * string fields null.
     */
    public PayDiscount(JSONObject obj) {
        if (obj.containsKey("discount_source")) {
            discount_source = obj.getIntValue("discount_source");
        }
        if (obj.containsKey("pay_amount")) {
            pay_amount = obj.getString("pay_amount");
        }
        if (obj.containsKey("desc_info")) {
            desc_info = obj.getString("desc_info");
        }
    }

    /**
     * 应付金额，单位元
     */
    public String getPay_amount() {
        // Goes through PayOrder.getYuan(String), so a non-numeric amount shows as "0".
        return PayOrder.getYuan(pay_amount);
    }
}
