/*
 * A serializable text and color pair filled from a fastjson object. Each missing key leaves its
 * field null, and the color string is stored exactly as given.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * 小标签：文字和颜色
 */
public class Label implements Serializable {
    public String text;
    public String rgb;

    public Label() {
    }

    public Label(JSONObject obj) {
        if (obj.containsKey("text")) {
            text = obj.getString("text");
        }
        if (obj.containsKey("rgb")) {
            rgb = obj.getString("rgb");
        }
    }
}
