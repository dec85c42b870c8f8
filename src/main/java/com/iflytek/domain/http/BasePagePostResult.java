/*
 * Adds paging fields to the base response. Load-more code can test it for a next page and copy the
 * paging state over from a newer page.
 */
package com.iflytek.domain.http;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @Description 分页接口响应包基类
 */
public class BasePagePostResult extends BaseResult {

    /**
     * 当前页码
     */
    public int page_number;

    /**
     * 下一页页码
     */
    public int next_page_number;

    /**
     * 上一页页码
     */
    public int previous_page_number;

    /**
     * 最后一页页码
     */
    public int last_page_number;

    /**
     * 分页大小
     */
    public int page_size;

    /**
     * 总记录数
     */
    public int total_count;

    /**
     * 当前结果包含的记录数，子类返回自己列表的大小
     */
    @JSONField(deserialize = false)
    public int size() {
        return 0;
    }

    /**
     * 是否还有下一页
     */
    @JSONField(deserialize = false)
    public boolean hasMore() {
        // Compares only the current and last page numbers: page 2 of 5 has more, page 5 of 5 does
        // not; next_page_number and total_count play no part.
        return page_number < last_page_number;
    }

    /**
     * 合并加载更多的结果：取其状态和分页信息，记录由各页面自己追加
     */
    @JSONField(deserialize = false)
    public void merge(BasePagePostResult result) {
        // BaseResult.merge runs first, then the paging fields are taken from result, so this
        // object describes the newest page; a null result leaves them untouched.
        super.merge(result);
        if (result != null) {
            page_number = result.page_number;
            next_page_number = result.next_page_number;
            previous_page_number = result.previous_page_number;
            last_page_number = result.last_page_number;
            page_size = result.page_size;
            total_count = result.total_count;
        }
    }
}
