/*
 * Base for parsed HTTP results, carrying back to the callback the HttpRequest that produced the
 * result and that request's tag. Both fields are transient and marked deserialize = false, so
 * neither Java serialization nor fastjson parsing of a response fills them; HttpRequest sets them
 * after parsing.
 */
package com.iflytek.framework.http;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * <p/>
 * 网络请求结果集基类
 */
public class BaseHttpResult implements Serializable {

    /**
     * 请求信息
     */
    private transient HttpRequest mHttpRequest;

    /**
     * 请求发起者的标记
     */
    private transient Object tag;

    /**
     * 设置解析此对象的HttpRequest
     */
    @JSONField(deserialize = false)
    public void setHttpRequest(HttpRequest request) {
        mHttpRequest = request;
    }

    /**
     * 获取解析此对象的HttpRequest
     */
    @JSONField(deserialize = false)
    public HttpRequest getHttpRequest() {
        return mHttpRequest;
    }

    /**
     * 设置请求时指定的tag
     */
    @JSONField(deserialize = false)
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 获取请求时指定的tag
     */
    @JSONField(deserialize = false)
    public Object getTag() {
        return tag;
    }
}
