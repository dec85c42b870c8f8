/*
 * Generic result wrapper that pairs a BaseResponse status with an optional body of any type. The
 * body-only constructor marks the result as SUCCESS, the status-only one leaves the body null, and
 * the no-argument one leaves both null until the setters fill them.
 */
package com.iflytek.domain.authorizeapi;

import java.io.Serializable;

public class Response<T> implements Serializable {
    private BaseResponse baseResult;

    private T body;

    public Response() {

    }

    public Response(BaseResponse baseResult) {
        this.baseResult = baseResult;
    }

    /**
     * 便捷构造：以成功状态包装数据体
     *
     * @param body 数据体
     */
    public Response(T body) {
        this.baseResult = BaseResponses.SUCCESS;
        this.body = body;
    }

    public BaseResponse getBaseResult() {
        return baseResult;
    }

    public void setBaseResult(BaseResponse baseResult) {
        this.baseResult = baseResult;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
