/*
 * A serializable pair of a response code and a message, both strings, with getters only. The
 * no-argument constructor leaves both null.
 */
package com.iflytek.domain.authorizeapi;

import java.io.Serializable;

/**
 * 基本响应码：响应码和描述
 */
public class BaseResponse implements Serializable {
    private String code;

    private String message;

    public BaseResponse() {
    }

    public BaseResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
