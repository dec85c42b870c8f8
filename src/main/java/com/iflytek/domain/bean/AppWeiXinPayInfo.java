/*
 * A serializable holder of payment parameters, all as public strings, including the timestamp,
 * with no parsing or checks.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 微信支付参数
 */
public class AppWeiXinPayInfo implements Serializable {
    public String app_id;
    public String partner_id;
    public String prepay_id;
    public String nonce;
    public String timestamp;
    public String package_string;
    public String signature;
}
