/*
 * Reply carrying the user's coin total in coins, also read through getCoins.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.http.BaseResult;

public class Recharge_order_total_coinsResult extends BaseResult {
    public int coins;

    public int getCoins() {
        return coins;
    }
}
