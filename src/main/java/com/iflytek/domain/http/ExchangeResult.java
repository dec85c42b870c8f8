package com.iflytek.domain.http;

/**
 * @Description 令牌申请结果
 */
public class ExchangeResult extends BaseResult {

    /**
     * 访问令牌
     */
    public String token;

    /**
     * 有效期，单位秒
     */
    public String expire;
}
