/*
 * Carries the banner list from a banner query. size counts a missing list as zero banners, and
 * toString prints the list.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

/**
 * 获取banner图
 *
 */
public class Banners_qryResult extends BaseResult {


    public ArrayList<Banner> banners;

    public int size() {
        return banners != null ? banners.size() : 0;
    }

    @Override
    public String toString() {
        return "Banners_qryResult{" +
                "banners=" + banners +
                '}';
    }
}
