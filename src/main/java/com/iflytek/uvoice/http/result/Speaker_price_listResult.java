/*
 * Holds a speaker's price tiers and overrides the paged size so that it returns the length of this
 * list.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.http.BasePagePostResult;

import java.util.ArrayList;

/**
 * desc   : 查询配音价格列表返回
 */
public class Speaker_price_listResult extends BasePagePostResult {
    public ArrayList<SpeakerPrice> speakerPrices;

    @Override
    public int size(){
        return speakerPrices != null ? speakerPrices.size() : 0;
    }

    /**
     * Scans backward from the last tier and returns the max_num of the last tier whose real_amount
     * is 0 or less. For example, tiers (free, max 300) and (paid, max 1000) give 300. With no free
     * tier, or no tiers at all, it returns 0.
     */
    public int getFreeTextNum/*获取免费字数*/() {
        int size = size();
        if (size <= 0) {
            return 0;
        }
        for (int i = size - 1; i >= 0; i--) {
            SpeakerPrice price = speakerPrices.get(i);
            if (price.real_amount <= 0) {
                return price.max_num;
            }
        }
        return 0;
    }

    public boolean free/*是否包括免费*/() {
        if (size() <= 0) {
            return false;
        }
        for (SpeakerPrice price : speakerPrices) {
            if (price.real_amount <= 0) {
                return true;
            }
        }
        return false;
    }
}
