package com.iflytek.domain.http;

import com.iflytek.framework.http.ResultCallback;

/**
 * @Description 支持分页的基础协议请求
 */
public abstract class PagedProtocolRequest extends ProtocolRequest {

    /**
     * 分页索引
     */
    public int pageIndex;

    /**
     * 分页大小
     */
    public int pageSize;
    
    /**
     * 是否需要总记录数
     */
    public boolean needTotalCount;

    /**
     * 构造函数
     * 
     * @param pageIndex 分页页码
     * @param pageSize 分页大小
     * @param needTotalCount 是否需要总记录数
     */
    public PagedProtocolRequest(ResultCallback listener, String method, int pageIndex,
            int pageSize, boolean needTotalCount, ProtocolParams params) {
        super(listener, method, addPageParams(params, pageIndex, pageSize, needTotalCount));
        
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.needTotalCount = needTotalCount;
    }

    /**
     * 添加分页相关参数
     * 
     * @param params 参数列表
     * @param pageIndex 页码
     * @param pageSize 每页元素个数
     * @param needTotalCount 是否需要总记录个数
     * @return 输入的参数
     */
    private static ProtocolParams addPageParams(ProtocolParams params, int pageIndex, int pageSize,
            boolean needTotalCount) {
        if (params == null) { // 防止传空的时候会产生崩溃
            return null;
        }

        params.addStringParam("page_index", String.valueOf(pageIndex));
        params.addStringParam("page_size", String.valueOf(pageSize));
        params.addStringParam("need_total_count", needTotalCount ? "1" : "0");
        return params;
    }

}
