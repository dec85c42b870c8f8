/*
 * Reply listing VideoPrice entries plus a free flag for the template.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoPrice;
import java.util.ArrayList;
import com.iflytek.domain.http.BaseResult;

public class Video_price_listResult extends BaseResult {
    public ArrayList<VideoPrice> videoPrices;
    public int is_free;

    public int size() {
        // Counts a null list as empty, so callers get 0 instead of an exception.
        return videoPrices != null ? videoPrices.size() : 0;
    }

    /**
     * 模板免费：is_free为1
     */
    public boolean isFree() {
        return is_free == 1;
    }
}
