/*
 * Builds a paged query for the user's favorite works under the action name
 * user_favorites_qry_list. The constructor writes the page index and size into fields inherited
 * from PagedRequest and keeps three integer flags. getRequestData puts the flags in the JSON body
 * and then appends the paging values through addPageParams. Replies are turned into a
 * User_favorites_qry_listResult by UserFavoritesQryListParser.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.PagedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.UserFavoritesQryListParser;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;

/**
 * 查询用户收藏的作品列表
 */
public class UserFavoritesQryListRequest extends PagedRequest {
    /**
     * The three flags are sent exactly as given, as need_total_count, need_data_list and
     * need_works, and no range check is done on them here.
     */
    public int needTotalCount;
    public int needDataList;
    public int needWorks;
    public UserFavoritesQryListRequest(ResultCallback callback, int pageIndex, int pageSize, int need_total_count,
                                        int need_data_list, int need_works) {
        super(callback, "user_favorites_qry_list");
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.needTotalCount = need_total_count;
        this.needDataList = need_data_list;
        this.needWorks = need_works;
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new User_favorites_qry_listResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new UserFavoritesQryListParser();
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        params.addIntParam("need_total_count", needTotalCount);
        params.addIntParam("need_data_list", needDataList);
        params.addIntParam("need_works", needWorks);
        // The paging parameters come after the three flags and are taken from the pageIndex and
        // pageSize set in the constructor.
        addPageParams(params);
        RequestJsonBuilder builder = new RequestJsonBuilder();
        return builder.toJsonString(params);
    }
}
