/*
 * A Material for image slots. The JSON constructor first fills the shared fields through Material,
 * then reads width, height, decoration and poi_data. Each field keeps its default when its key is
 * absent. replaced_img, mSrcImgPath and mDesImgPath are not read from JSON and stay null after
 * either constructor.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 图片素材：尺寸、遮罩、位置数据的键，以及用户选的图
 */
public class ImageMaterial extends Material {
    public int width;
    public int height;
    /**
     * 遮罩图路径
     */
    public String decoration;
    /**
     * poi数据文件里本素材位置的键
     */
    public String poi_data;
    /**
     * 上传后的替换图地址
     */
    public String replaced_img;
    /**
     * 用户选的原图
     */
    public String mSrcImgPath;
    /**
     * 裁剪后的图
     */
    public String mDesImgPath;

    public ImageMaterial() {
    }

    public ImageMaterial(JSONObject json, boolean isSpecial, String rootPath) {
        super(json, isSpecial, rootPath);
        if (json.containsKey("width")) {
            width = json.getIntValue("width");
        }
        if (json.containsKey("height")) {
            height = json.getIntValue("height");
        }
        if (json.containsKey("decoration")) {
            // Like edit_ref, decoration is prefixed with rootPath by plain concatenation, so
            // rootPath needs its trailing separator. For example, "/pkg/" and "mask.png" give
            // "/pkg/mask.png".
            decoration = rootPath != null ? rootPath + json.getString("decoration") : json.getString("decoration");
        }
        if (json.containsKey("poi_data")) {
            poi_data = json.getString("poi_data");
        }
    }
}
