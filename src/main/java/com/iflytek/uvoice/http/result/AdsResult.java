/*
 * Holds one ad slot's data: image, title, text, landing link, deep link, an int rc, and URL lists
 * for impressions, clicks and deep link monitoring. The nested ResponseParser hands this class to
 * the inherited parser and returns an empty AdsResult on reflection errors.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;

/**
 * 个人页广告位
 */
public class AdsResult extends BaseResult {
    public java.util.List<String> impr_url;
    public java.util.List<String> click_url;
    public java.util.List<String> deep_link_monitor_url;
    public int rc;
    public String image;
    public String title;
    public String text;
    public String landing;
    public String deep_link;

    /**
     * Used by AdsRequest.getParser, which creates a new instance on each call.
     */
    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String content) throws IOException {
            try {
                return parser(content, AdsResult.class);
            } catch (IllegalAccessException e) {
                return new AdsResult();
            } catch (InstantiationException e) {
                return new AdsResult();
            }
        }
    }
}
