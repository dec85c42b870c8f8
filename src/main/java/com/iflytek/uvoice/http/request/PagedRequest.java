/*
 * Base for authorized requests that send paging fields. Subclasses call initMultipart to get a
 * ProtocolParams holding page_index, page_size and need_total_count, then add their own fields to
 * it before serializing.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.framework.http.ResultCallback;

/**
 * 描述: 分页请求的父类
 */
public abstract class PagedRequest extends AuthorizedRequest
{
    /**
     * -1 marks "not given". The two-argument constructor leaves both fields at -1, so
     * initMultipart omits them from the body.
     */
    private int pageIndex = -1;
    private int pageSize = -1;
    private boolean needTotalCount = false;

    public PagedRequest(String urlkey, int pageIndex, int pageSize, ResultCallback listener)
    {
        super(listener, urlkey);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
    
    public PagedRequest(String urlkey, ResultCallback listener)
    {
        super(listener, urlkey);
    }
    
    public void setNeedTotalCount(boolean needTotalCount) {
    	this.needTotalCount = needTotalCount;
    }

    public ProtocolParams initMultipart()
    {
        ProtocolParams params = new ProtocolParams();
        if (pageIndex != -1){
        	params.addIntParam("page_index", pageIndex);
        }
        if (pageSize != -1){
        	params.addIntParam("page_size", pageSize);
        }
        
        // This field is sent every time, as 1 or 0. It stays 0 unless setNeedTotalCount(true) was
        // called before the body is built.
        params.addIntParam("need_total_count", needTotalCount ? 1 : 0);
        
        return params;
    }
}
