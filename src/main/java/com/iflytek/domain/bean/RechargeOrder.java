package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 充值订单
 */
public class RechargeOrder implements Serializable {
}
