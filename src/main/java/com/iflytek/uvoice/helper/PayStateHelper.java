/*
 * One process-wide instance holding a flag that starts false; nothing here resets it.
 */
package com.iflytek.uvoice.helper;

/**
 * 记录本次运行中是否有订单支付成功（支付成功页设置）。
 */
public class PayStateHelper {
    private static final PayStateHelper INSTANCE = new PayStateHelper();

    public boolean orderPaid;

    public static PayStateHelper getInstance() {
        return INSTANCE;
    }
}
