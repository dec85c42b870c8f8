/*
 * Assembles a URL string as host, optional path, endpoint and optional query, then passes it
 * through UrlUtils.normalize. The setters return this for chaining and must all be called before
 * build; host and endpoint are required.
 */
package com.iflytek.framework.http;

import com.iflytek.common.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlBuilder {
    private String host;
    private String path;
    private String endpoint;
    private Map<String, String> params;

    /**
     * 设置主机地址[必须]
     */
    public UrlBuilder setHost(String host) {
        // A trailing slash is added when missing, so "h" and "h/" both become "h/" and the next
        // part can be appended directly.
        if (host.endsWith("/")) {
            this.host = host;
        } else {
            this.host = host + "/";
        }
        return this;
    }

    /**
     * 设置路径[非必须]，比如：/account/
     */
    public UrlBuilder setPath(String path) {
        if (path.endsWith("/")) {
            this.path = path;
        } else {
            this.path = path + "/";
        }
        return this;
    }

    /**
     * 设置端点[必须]，比如：login
     */
    public UrlBuilder setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    /**
     * 添加参数[非必须]
     */
    public UrlBuilder addParam(String key, String value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(key, value);
        return this;
    }

    /**
     * 根据host、path、endpoint和params，生成URL
     */
    public String build() {
        // A null host makes this constructor throw, so setHost must come first.
        StringBuilder stringBuilder = new StringBuilder(host);
        // 添加路径
        if (path != null) {
            stringBuilder.append(path);
        }
        // 添加端点
        stringBuilder.append(endpoint);

        // 添加参数
        int i = 0;
        // With host "h", path "account", endpoint "login" and param k = "a b", the string is
        // "h/account/login?k=a+b" before normalizing; keys are appended as given, and only values
        // are encoded.
        if (params != null) {
            stringBuilder.append('?');
            // Order follows the HashMap and is unspecified; values are URL-encoded.
            for (String key : params.keySet()) {
                if (i++ == 0) {
                    stringBuilder.append(key).append('=').append(encode(params.get(key)));
                } else {
                    stringBuilder.append('&').append(key).append('=').append(encode(params.get(key)));
                }
            }
        }

        return UrlUtils.normalize(stringBuilder.toString());
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty string, giving "key=".
            return value == null ? "" : java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

}
