/*
 * Process-wide static settings such as keys, debug flag, product and channel ids, version code and
 * server URL, assigned elsewhere; isUvProduct() tests productId against one fixed code.
 */
package com.iflytek.domain.config;

public class AppConfig {
    public static String appKey;
    public static String secret;
    public static boolean debugMode;

    public static String productId;

    public static int versionCode;

    public static String channelId;

    public static String serverUrl;

    public static boolean isUvProduct() {
        return "UV010001".equals(productId);
    }
}
