/*
 * Holds one payment option row; the constructor copies its four arguments into public fields
 * without checking them.
 */
package com.iflytek.uvoice.create.pay;

import com.iflytek.domain.bean.PayDiscount;

/**
 * 支付方式列表项：type（"1"声币，"2"支付宝，"3"微信，"101"华为）、名称、图标、优惠。
 */
public class PayPlatformItem {
    public String type;
    public String name;
    public int icon;
    public PayDiscount discount;

    public PayPlatformItem(String type, String name, int icon, PayDiscount discount) {
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.discount = discount;
    }
}
