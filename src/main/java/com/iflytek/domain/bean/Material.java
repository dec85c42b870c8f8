/*
 * A template material record filled from a fastjson object. The constructor reads id, type, source
 * and edit_ref only when each key is present, and converts type through getType. ImageMaterial
 * extends it with image-specific fields.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 视频模板素材：id、类型（2 图片，3 文本）、编辑参考图和原始资源
 */
public class Material implements Serializable {
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_TEXT = 3;

    public String id;
    public int type;
    public String edit_ref;
    public String source;

    public Material() {
    }

    /**
     * @param rootPath 素材包解压目录，edit_ref是其下的文件
     */
    public Material(JSONObject json, boolean isSpecial, String rootPath) {
        if (json.containsKey("id")) {
            id = json.getString("id");
        }
        if (json.containsKey("type")) {
            // type is read as a string, so both "image" and "2" map to TYPE_IMAGE.
            type = getType(json.getString("type"));
        }
        if (json.containsKey("source")) {
            source = json.getString("source");
        }
        if (json.containsKey("edit_ref")) {
            // rootPath is joined by plain concatenation with no separator added; a null rootPath
            // keeps the raw value.
            edit_ref = rootPath != null ? rootPath + json.getString("edit_ref") : json.getString("edit_ref");
        }
    }

    /**
     * 素材类型："image" 为2，"text" 为3，数字按数值
     */
    public static int getType(String type) {
        if ("image".equalsIgnoreCase(type)) {
            return TYPE_IMAGE;
        }
        if ("text".equalsIgnoreCase(type)) {
            return TYPE_TEXT;
        }
        // Any other text goes to NumberUtils.parseInt with 0 as the default; for example, "3"
        // gives TYPE_TEXT. Matching "image" and "text" ignores case.
        return NumberUtils.parseInt(type, 0);
    }
}
