/*
 * Describes one recharge tier with every amount kept as a fen string, and converts the prices to
 * yuan through PayOrder.getYuan.
 */
package com.iflytek.domain.bean;

import com.iflytek.common.util.NumberUtils;
import java.io.Serializable;

/**
 * 充值档位，金额单位分
 */
public class RechargeTemplate implements Serializable {
    public String id;
    public String coins;
    public String real_amount;
    public String subtract;
    public String desc_info;

    public String getCoins() {
        return coins;
    }

    /**
     * 价格，单位元
     */
    public String getReal_amount() {
        return PayOrder.getYuan(real_amount);
    }

    /**
     * 优惠的金额，单位元；没有优惠时为null
     */
    public String getSubtract() {
        // A zero, negative or unparsable subtract yields null, so the caller can tell there is no
        // discount; "500" yields "5".
        return NumberUtils.parseInt(subtract, 0) > 0 ? PayOrder.getYuan(subtract) : null;
    }
}
