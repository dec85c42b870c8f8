/*
 * Holds the speaker prices from a batch price calculation, and size counts a missing list as zero.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

/**
 * desc   : 批量计算配音价格返回
 */
public class Speaker_price_batch_calcResult extends BaseResult {
    public ArrayList<SpeakerPrice> speakerPrices;

    public int size(){
        return speakerPrices != null ? speakerPrices.size() : 0;
    }
}
