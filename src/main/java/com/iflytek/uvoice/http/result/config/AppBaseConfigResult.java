/*
 * Holds the app's base configuration from the server as public fields a JSON binder can fill,
 * including nested paid-user limits, watermark and DIY H5 settings. Callers read the local upload
 * limits through getters that use the class constants when the field is zero or negative. The
 * temporary synthesis length starts at SYNTH_DEFAULT_MAXLEN (20000) until something assigns it.
 * Each nested type implements Serializable so it can be serialized.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.http.BaseResult;

import java.io.Serializable;

public class AppBaseConfigResult extends BaseResult {

    /**
     * Only supportUVoice reads this field: an empty value or "0" means supported, and any other
     * value means not supported.
     */
    public String ext2_field;
    public int locmusic_size_min;
    public int locmusic_size_max;
    public int locmusic_duration_min;
    // 反馈客服QQ
    public String qq;
    // 微信公众号
    public String weixin_account;
    public String website;
    public String contact_url;
    // 帮助链接地址
    public String help_url;
    // 入驻商家链接地址
    public String shops_url;
    public String shops_id;
    public String[] splash_pics;
    // 合成语速信息
    public int synth_slow_rate;
    public int synth_fast_rate;
    public String speaker_synth_tip;
    public String speaker_real_tip;
    // 临时作品合成长度
    public int temp_worsk_synth_max_len = SYNTH_DEFAULT_MAXLEN;
    // 付费用户等级
    public VipLimit ext5_field;
    // 水印信息
    public SynthWaterMark ext7_field;
    public String wmurl;
    public float wmvolume;
    public DiyH5Config diyH5Config;

    public String privacy_url; // 隐私政策链接地址

    public String user_unregister_url; // 注销账号服务条款链接

    // 用户使用协议
    public String agreement_url;

    // oss
    public String oss_OSS_FILE_URL_PREFIX;
    public String oss_BUCKET_NAME;
    public String oss_END_POINT_INTERNET;
    public String oss_ACCESS_KEY;
    public String oss_ACCESS_SECRET;

    public int version_num; // 版本号

    /**
     * These are the fallbacks the getters below use when the matching field is zero or negative.
     * For example, a locmusic_size_min of 0 yields 100.
     */
    public static final int LOCMUSIC_DURATION_MIN = 20;       // 上传最小时长s
    public static final int LOCMUSIC_SIZE_MIN = 100;          // 上传最小文件大小kb
    public static final int LOCMUSIC_SIZE_MAX = 20;           // 上传最大文件大小M
    public static final int SYNTH_DEFAULT_MAXLEN = 20000;     // 每次合成数据最大长度

    /**
     * Returns true when StringUtils.isEmpty reports ext2_field empty or when it equals "0". For
     * example, "1" gives false.
     */
    public boolean supportUVoice(){
        if (StringUtils.isEmpty(ext2_field) || "0".equals(ext2_field)) {
            return true;
        }
        return false;
    }

    /**
     * All three getters follow the same rule: a positive server value wins, otherwise the constant
     * applies. An unset int field is 0, so here it becomes 20.
     */
    public int getLocmusic_duration_min() {
        return locmusic_duration_min > 0 ? locmusic_duration_min : LOCMUSIC_DURATION_MIN;
    }

    public int getLocmusic_size_min() {
        return locmusic_size_min > 0 ? locmusic_size_min : LOCMUSIC_SIZE_MIN;
    }

    public int getLocmusic_size_max() {
        return locmusic_size_max > 0 ? locmusic_size_max : LOCMUSIC_SIZE_MAX;
    }

    public static class VipLimit implements Serializable {
        public int free_limit; // 免费用户配音字数（单次）
        public int xfad; // 是否插入广告：0否，1是
    }

    /**
     * 水印相关信息.
     */
    public static class SynthWaterMark implements Serializable {
        /**
         * 是否开启水印：1开启 0不开启
         */
        public int ismix;
        /**
         * 是否保留文本：1：保留，0：不保留
         */
        public int savetext;
        /**
         * 断句距离（汉字个数）
         */
        public int seg;
        /**
         * 资费阀值
         */
        public int threshold;
    }

    /**
     * Settings for the DIY H5 page. The last-page price is kept as a String and read as an int
     * only through getLast_page_price.
     */
    public static class DiyH5Config implements Serializable {
        // diyh5 default speaker no
        public String default_speaker_no;
        // 默认水印
        public String water_mark_url;
        public String water_mark_volume;

        // diy h5 最后一页额外费用
        public String last_page_price;

        public static final String DEFAULT_SPEAKER_NO = "60100";
        public static final String DEFAULT_WATER_MARK_URL = "http://oss.cdn.example/11W2MYCO/rescloud1/file_20200402203004.mp3";
        public static final float DEFAULT_WATER_MARK_VOLUME = 0.8f;
        public static final int DEFAULT_LAST_PAGE_PRICE = 500; // 默认最后一页费用 单位分
        /**
         * Parses the string with NumberUtils.parseInt and passes 500 as the default. The result
         * uses the same unit as DEFAULT_LAST_PAGE_PRICE.
         */
        public int getLast_page_price() {
            return NumberUtils.parseInt(last_page_price, DEFAULT_LAST_PAGE_PRICE);
        }
    }

}
