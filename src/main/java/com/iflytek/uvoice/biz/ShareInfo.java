/*
 * Holds the share fields copied one by one out of a fastjson JSONObject.
 */
package com.iflytek.uvoice.biz;

import com.alibaba.fastjson.JSONObject;

/**
 * 网页通过JS传来的分享内容: dest 分享目标, type 分享类型, data 媒体地址
 */
public class ShareInfo {
    public String title;
    public String desc;
    public String img;
    public String link;
    public String data;
    public String dest;
    public String type;

    /**
     * fastjson's getString returns null for an absent key, so any field may be null; the
     * JSONObject itself must be non-null.
     */
    public ShareInfo(JSONObject json) {
        title = json.getString("title");
        desc = json.getString("desc");
        img = json.getString("img");
        link = json.getString("link");
        data = json.getString("data");
        dest = json.getString("dest");
        type = json.getString("type");
    }
}
