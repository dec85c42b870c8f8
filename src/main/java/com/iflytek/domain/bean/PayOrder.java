/*
 * Models a payment order read from a fastjson object, with every money field held as integer fen.
 * The constructor copies each key that is present, paySuccess checks the status, and the amount
 * getters turn fen into yuan strings. They do this through the static getYuan helpers, which the
 * other price beans in this package also call.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.math.BigDecimal;
import java.io.Serializable;

/**
 * 订单，金额单位分；pay_status 1 已支付
 */
public class PayOrder implements Serializable {
    public String id;
    public String order_no;
    public String pay_no;
    public String order_name;
    public String create_at;
    public String works_id;
    public int works_type;
    public int total_words;
    public int pay_status;
    public int pay_amount;
    public int source_amount;
    public int real_amount;
    public int audio_real_amount;
    public int h5_real_amount;
    public int scene_real_amount;

    public PayOrder() {
    }

    /**
     * A key missing from obj leaves its field at the Java default: null for strings, 0 for ints.
     */
    public PayOrder(JSONObject obj) {
        if (obj.containsKey("id")) {
            id = obj.getString("id");
        }
        if (obj.containsKey("order_no")) {
            order_no = obj.getString("order_no");
        }
        if (obj.containsKey("pay_no")) {
            pay_no = obj.getString("pay_no");
        }
        if (obj.containsKey("order_name")) {
            order_name = obj.getString("order_name");
        }
        if (obj.containsKey("create_at")) {
            create_at = obj.getString("create_at");
        }
        if (obj.containsKey("works_id")) {
            works_id = obj.getString("works_id");
        }
        if (obj.containsKey("works_type")) {
            works_type = obj.getIntValue("works_type");
        }
        if (obj.containsKey("total_words")) {
            total_words = obj.getIntValue("total_words");
        }
        if (obj.containsKey("pay_status")) {
            pay_status = obj.getIntValue("pay_status");
        }
        if (obj.containsKey("pay_amount")) {
            pay_amount = obj.getIntValue("pay_amount");
        }
        if (obj.containsKey("source_amount")) {
            source_amount = obj.getIntValue("source_amount");
        }
        if (obj.containsKey("real_amount")) {
            real_amount = obj.getIntValue("real_amount");
        }
        if (obj.containsKey("audio_real_amount")) {
            audio_real_amount = obj.getIntValue("audio_real_amount");
        }
        if (obj.containsKey("h5_real_amount")) {
            h5_real_amount = obj.getIntValue("h5_real_amount");
        }
        if (obj.containsKey("scene_real_amount")) {
            scene_real_amount = obj.getIntValue("scene_real_amount");
        }
    }

    /**
     * 订单已支付：pay_status为1
     */
    public boolean paySuccess() {
        return pay_status == 1;
    }

    /**
     * 应付金额，单位元
     */
    public String getPay_amount() {
        // Only pay_amount and source_amount have yuan getters; real_amount and the per-type
        // amounts stay in fen.
        return getYuan(pay_amount);
    }

    /**
     * 原价，单位元
     */
    public String getSource_amount() {
        return getYuan(source_amount);
    }

    /**
     * 分转元，去掉多余的0：150 为 "1.5"，100 为 "1"
     */
    public static String getYuan(int fen) {
        // movePointLeft(2) divides by 100 exactly, stripTrailingZeros drops the trailing zeros,
        // and toPlainString keeps the text out of exponent form. For example, 1000 becomes 10.00,
        // then 1E+1, and prints as "10"; 5 gives "0.05"; 0 gives "0".
        return new BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    /**
     * 分转元，非数字按0
     */
    public static String getYuan(String fen) {
        // NumberUtils.parseInt falls back to 0 for text it cannot parse, so "250" gives "2.5" and
        // a non-number gives "0".
        return getYuan(NumberUtils.parseInt(fen, 0));
    }
}
