/*
 * Authorized request carrying page size and page index. Callers set both fields and then build the
 * JSON payload with buildJsonBody.
 */
package com.iflytek.domain.http;

import com.iflytek.framework.http.ResultCallback;

/**
 * @Description 带分页参数的授权请求
 */
public abstract class PagedRequest extends AuthorizedRequest {
    /**
     * 每页大小
     */
    public int pageSize;

    /**
     * 页索引
     */
    public int pageIndex;
    
    public PagedRequest(ResultCallback listener, String url) {
        // The second argument is used as the endpoint method in the URL.
        super(listener, url);
    }
    
    /**
     * 添加分页形参
     * @param params 参数列表
     */
    public void addPageParams(ProtocolParams params) {
        // A null list is left alone.
        if (params == null) {
            return;
        }

        // 设置分页大小
        params.addIntParam("page_size", pageSize);

        // 设置页索引
        params.addIntParam("page_index", pageIndex);
    }
    
    /**
     * 构建分页请求json body
     * @return json body字符串
     */
    public String buildJsonBody() {
        // The payload holds only the two page fields plus the common fields.
        ProtocolParams params = new ProtocolParams();
        addPageParams(params);
        
        RequestJsonBuilder jsonBuilder = new RequestJsonBuilder();
        return jsonBuilder.toJsonString(params);
    }
}
