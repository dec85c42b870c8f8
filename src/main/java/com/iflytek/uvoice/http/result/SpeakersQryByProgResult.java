/*
 * Holds the speakers found for a prog. The list starts empty, and speakerSize counts a null list
 * as zero.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

/**
 * 按栏目查询配音员返回
 */
public class SpeakersQryByProgResult extends BaseResult {

    public ArrayList<Speaker> speakers=new ArrayList<>();

    public int speakerSize() {
        return speakers != null ? speakers.size() : 0;
    }

}
