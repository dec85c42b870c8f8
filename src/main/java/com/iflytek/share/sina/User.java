/*
 * Maps a Sina Weibo user JSON string onto a User through the static parse, with a plain
 * constructor and public fields.
 */
package com.iflytek.share.sina;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博用户信息
 */
public class User {
    public String id;
    /** 显示名称 */
    public String nickname;
    public String name;
    public String avatarUrl;
    public String largeAvatarUrl;

    /**
     * 解析微博用户接口返回的JSON, 不是用户信息时返回null
     */
    public static User parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The id is taken as a string from "idstr", or from "id" when "idstr" is absent; an
            // empty id marks the JSON as not describing a user.
            String id = obj.optString("idstr", obj.optString("id", ""));
            if (id.length() == 0) {
                return null;
            }
            User user = new User();
            user.id = id;
            // Missing fields become empty strings rather than null.
            user.nickname = obj.optString("screen_name", "");
            user.name = obj.optString("name", "");
            user.avatarUrl = obj.optString("profile_image_url", "");
            user.largeAvatarUrl = obj.optString("avatar_large", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
