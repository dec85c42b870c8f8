/*
 * Carries the user's profile, token, recommendation data, coin balances and VIP state. The
 * no-argument constructor leaves every field at its default. The JSONObject constructor fills each
 * field whose key is present: strings come from getString, ints from getIntValue and the two flags
 * from getBooleanValue.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * 用户信息，coins单位分
 */
public class UserInfo implements Serializable {
    public String id;
    public String token;
    public String phone;
    public String nickname;
    public String poster;
    public String birthday;
    public String address;
    public String city;
    public String recommend_code;
    public String recommend_qrcode_url;
    public String recommend_tip;
    public String recommender_phone;
    public int bind_phone;
    /**
     * coins is in fen, as the class comment states; presentCoins sits next to it as a separate int
     * balance.
     */
    public int coins;
    public int presentCoins;
    public int u_type;
    public int vip_speaker_count;
    public boolean isNew;
    public boolean isVip;

    public UserInfo() {
    }

    /**
     * Keys are matched exactly as written. Most are snake_case, but presentCoins, isNew and isVip
     * are camelCase, so a key spelled differently by the server leaves its field at null, 0 or
     * false.
     */
    public UserInfo(JSONObject obj) {
        if (obj.containsKey("id")) {
            id = obj.getString("id");
        }
        if (obj.containsKey("token")) {
            token = obj.getString("token");
        }
        if (obj.containsKey("phone")) {
            phone = obj.getString("phone");
        }
        if (obj.containsKey("nickname")) {
            nickname = obj.getString("nickname");
        }
        if (obj.containsKey("poster")) {
            poster = obj.getString("poster");
        }
        if (obj.containsKey("birthday")) {
            birthday = obj.getString("birthday");
        }
        if (obj.containsKey("address")) {
            address = obj.getString("address");
        }
        if (obj.containsKey("city")) {
            city = obj.getString("city");
        }
        if (obj.containsKey("recommend_code")) {
            recommend_code = obj.getString("recommend_code");
        }
        if (obj.containsKey("recommend_qrcode_url")) {
            recommend_qrcode_url = obj.getString("recommend_qrcode_url");
        }
        if (obj.containsKey("recommend_tip")) {
            recommend_tip = obj.getString("recommend_tip");
        }
        if (obj.containsKey("recommender_phone")) {
            recommender_phone = obj.getString("recommender_phone");
        }
        // bind_phone is an int flag rather than a boolean, which is why it is read with
        // getIntValue.
        if (obj.containsKey("bind_phone")) {
            bind_phone = obj.getIntValue("bind_phone");
        }
        if (obj.containsKey("coins")) {
            coins = obj.getIntValue("coins");
        }
        if (obj.containsKey("presentCoins")) {
            presentCoins = obj.getIntValue("presentCoins");
        }
        if (obj.containsKey("u_type")) {
            u_type = obj.getIntValue("u_type");
        }
        if (obj.containsKey("vip_speaker_count")) {
            vip_speaker_count = obj.getIntValue("vip_speaker_count");
        }
        // When isNew or isVip is absent the field stays false; a present key is converted by
        // getBooleanValue.
        if (obj.containsKey("isNew")) {
            isNew = obj.getBooleanValue("isNew");
        }
        if (obj.containsKey("isVip")) {
            isVip = obj.getBooleanValue("isVip");
        }
    }
}
