/*
 * Describes one VIP price tier with its amounts as fen strings. The amount getters return yuan
 * through PayOrder.getYuan, so "1990" shows as "19.9".
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * VIP价格档位，金额单位分
 */
public class VipPrice implements Serializable {
    public String id;
    public String vip_desc;
    public String amount_desc;
    public String real_amount;
    public String source_amount;

    public String getVip_desc() {
        return vip_desc;
    }

    /**
     * 价格，单位元
     */
    public String getReal_amount() {
        return PayOrder.getYuan(real_amount);
    }

    /**
     * 原价，单位元
     */
    public String getSource_amount() {
        return PayOrder.getYuan(source_amount);
    }
}
