/*
 * Pages through H5 templates with the "h5_template_list" command and no extra parameters, and
 * parses each reply into an H5_template_listResult.
 */
package com.iflytek.uvoice.create.diyh5.template;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.PagedProtocolRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

import java.io.IOException;

/**
 * H5模板列表查询
 */
public class H5TemplateListRequest extends PagedProtocolRequest {

    public H5TemplateListRequest(ResultCallback l, int pageIndex, int pageSize) {
        super(l, "h5_template_list", pageIndex, pageSize, false, new ProtocolParams());
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new H5_template_listResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new BaseResultParser() {
            @Override
            public BaseResult parse(String content) throws IOException {
                try {
                    // If building the result class fails with one of these two reflection errors,
                    // an empty result with no templates is returned instead. An IOException still
                    // reaches the caller.
                    return parser(content, H5_template_listResult.class);
                } catch (IllegalAccessException | InstantiationException e) {
                    return new H5_template_listResult();
                }
            }
        };
    }
}
