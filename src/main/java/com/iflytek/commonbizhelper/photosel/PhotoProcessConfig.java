/*
 * Carries the crop and output settings for chosen images: the crop box ratio comes from the
 * caller, and quality and maximum width take defaults.
 */
package com.iflytek.commonbizhelper.photosel;

import java.io.Serializable;

/**
 * @ClassName: PhotoProcessConfig
 * @Description: 选择图片配置
 */
public class PhotoProcessConfig implements Serializable {

    private static final int DEF_SCALE_W = 1;        //默认的裁剪框宽度
    private static final int DEF_SCALE_H = 1;        //默认的裁剪框高度
    public static final int DEF_QUALITY = 80;        //默认的图片质量
    public static final int DEF_WIDTH = 1080;        //默认的最大图片宽度

    public int quality;    //图片质量
    public int scaleW;    //裁剪框宽度
    public int scaleH;    //裁剪框高度
    public int maxWidth;

    /**
     * Quality starts at 80 and maxWidth at 1080; both fields are public and may be changed after
     * construction.
     */
    public PhotoProcessConfig(int scaleW, int scaleH) {
        quality = DEF_QUALITY;
        maxWidth = DEF_WIDTH;
        this.scaleW = scaleW;
        this.scaleH = scaleH;
    }
}
