/*
 * Shared BaseResponse constants, each pairing a four-digit status code with a message. SUCCESS
 * ("0000") is used by Response's body constructor.
 */
package com.iflytek.domain.authorizeapi;

/**
 * 基本响应码常量
 */
public class BaseResponses {

    // 成功
    public static final BaseResponse SUCCESS = new BaseResponse("0000", "");
    public static final BaseResponse CODE_0001 = new BaseResponse("0001", "");
    public static final BaseResponse CODE_0002 = new BaseResponse("0002", "");
    public static final BaseResponse CODE_0003 = new BaseResponse("0003", "");
    public static final BaseResponse CODE_0004 = new BaseResponse("0004", "");
    public static final BaseResponse RESOURCE_NOT_FOUND = new BaseResponse("0005", "请求的资源不存在");
    /**
     * Unlike the constants above, this field is not final, so any code can replace the instance it
     * holds.
     */
    public static BaseResponse CODE_0006 = new BaseResponse("0006", "");
}
