/*
 * Holds the segments a long text was split into, and size counts a null list as zero.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

/**
 * desc   : 长文本切分返回
 */
public class TextSegmentResult extends BaseResult {

    public ArrayList<String> segments;

    public int size(){
        return segments != null ? segments.size() : 0;
    }
}
