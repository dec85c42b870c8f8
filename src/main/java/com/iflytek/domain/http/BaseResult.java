/*
 * Common response envelope: status, message, salt and body, all filled by BaseResultParser. Status
 * "0" means success and "40003" means the token must be obtained again.
 */
package com.iflytek.domain.http;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.BaseHttpResult;

/**
 * @Description 接口响应包基类
 */
public class BaseResult extends BaseHttpResult {

    /**
     * 请求成功的状态
     */
    public static final String STATUS_SUCCESS = "0";

    /**
     * 令牌无效或者过期，需要重新申请 令牌
     */
    public static final String STATUS_NEEDAUTHORIZE = "40003";
    
    /**
     * 描述
     */
    public transient String message;

    /**
     * 响应包体
     */
    public transient String body;

    /**
     * 响应包返回的盐
     */
    public transient String salt;

    /**
     * 响应包状态
     */
    public transient String status;
    
    /**
     * 接口请求是否成功
     * 
     * @return 如果成功，返回true，否则返回false
     */
    @JSONField(deserialize = false)
    public boolean requestSuccess() {
        // A null or missing status counts as not successful.
        return (STATUS_SUCCESS.equals(status));
    }
    
    /**
     * 令牌是否过期
     * 
     * @return 如果过期，返回true，否则返回false
     */
    @JSONField(deserialize = false)
    public boolean needReauthorize() {
        return (STATUS_NEEDAUTHORIZE.equals(status));
    }
    
    /**
     * 返回消息描述
     * @return 消息描述
     */
    @JSONField(deserialize = false)
    public String getMessage() {
        return message;
    }
    
    /**
     * 合并另外一个结果内容
     * 
     * @param result 待合并的结果
     */
    @JSONField(deserialize = false)
    public void merge(BaseResult result) {
        if (result != null) {
            // Copies the envelope fields but not body; the parser uses this to put status, message
            // and salt onto a typed result. A null argument is ignored.
            this.status = result.status;
            this.message = result.message;
            this.salt = result.salt;
        }
    }
}
