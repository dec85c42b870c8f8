package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.Locale;

/**
 * 充值订单
 */
public class RechargeOrder implements Serializable {
    public String id;
    public String recharge_no;
    public int coins;
    public int present_coins;
    /** 实付金额, in fen */
    public int real_amount;
    public int order_status;
    public int pay_status;
    public long create_at;

    /** 订单已支付：pay_status为1 */
    public boolean paySuccess() {
        return pay_status == 1;
    }

    /** The amount to pay in yuan, two decimals, as payment platforms take it. */
    public String getPayAmount() {
        return String.format(Locale.US, "%.2f", real_amount / 100f);
    }
}
