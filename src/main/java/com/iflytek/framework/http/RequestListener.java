package com.iflytek.framework.http;

/**
 * <p/>
 * 网络请求监听
 */
public interface RequestListener {

    /**
     * 请求开始
     * @param request 对应的请求
     */
    void onStart(HttpRequest request);

    /**
     * 请求进度
     * @param request 请求
     * @param code 响应码
     * @param time 已耗时
     */
    void onProgress(HttpRequest request, int code, long time);

    /**
     * 请求返回且解析完毕
     * @param request 请求
     * @param response 解析结果
     * @param code HTTP状态码
     * @param duration 耗时
     */
    void onFinish(HttpRequest request, BaseHttpResult response, int code, long duration);

    /**
     * 请求结束，有返回交付给其他对象
     * @param request 请求
     * @param response 服务端解析结果
     */
    void onSuccess(HttpRequest request, BaseHttpResult response);

}
