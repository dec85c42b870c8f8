/*
 * Logging switch, on by default, that HttpClientManager reads only when it first builds its
 * client.
 */
package com.iflytek.libhttp.interceptor;

/**
 * 拦截器开关：打开时HttpClientManager的客户端记录每个请求的地址、应答码和耗时
 */
public class InterceptorConfig {
    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
