/*
 * Static holder for the QQ, WeChat and Sina share credentials. Each init method fills its
 * platform's fields, and every field stays null until its matching init call has run.
 */
package com.iflytek.share;

/**
 * 分享平台的应用参数, ShareSdkInitializer 从资源中设置
 */
public class ShareConfig {
    /** QQ 分享时站点名称在应用名后的后缀 */
    public static final String APP_NAME_SUFFIX = "客户端";

    public static String QQ_APP_ID;
    public static String WX_APP_ID;
    public static String WX_APP_SECRET;
    public static String SINA_APP_KEY;
    public static String SINA_APP_SECRET;
    public static String SINA_REDIRECT_URL;

    public static void initQQ(String appId) {
        QQ_APP_ID = appId;
    }

    public static void initWeixin(String appId, String appSecret) {
        WX_APP_ID = appId;
        WX_APP_SECRET = appSecret;
    }

    public static void initSina(String appKey, String appSecret, String redirectUrl) {
        SINA_APP_KEY = appKey;
        SINA_APP_SECRET = appSecret;
        SINA_REDIRECT_URL = redirectUrl;
    }
}
