/*
 * Splits a text into LRC lines. English or Chinese separators are chosen by which script has more
 * letters, and the text is cut after each run of separators. Neighbouring pieces are then merged
 * greedily while their combined synthesis length stays at most 40. Each piece becomes an LrcItem
 * with separate synthesis and display text, and the list is cached under a hash of the text so a
 * repeated call returns the cached list.
 */
package com.iflytek.uvoice.helper;

import android.util.Log;

import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.musicplayer.LrcItem;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LRC解析器
 * 对输入文本进行规则切分，并切分为显示和合成用的两行LRC
 */
public class LrcParser {

    /**
     * 初始化LRC
     */
    public static ArrayList<LrcItem> parseLrc(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        String cacheKey = HashUtil.hash(text);
        ArrayList<LrcItem> lrcItems = CacheManager.getLrc(cacheKey);
        if (lrcItems != null && lrcItems.size() > 0) {
            return lrcItems;
        }

        //计算文章中汉子数目
        int chineseCount = text.length()
                - text.replaceAll("[\u4e00-\u9fa5]", "").length();
        //计算文章中英语字数
        int englishCount = text.length()
                - text.replaceAll("[a-zA-Z]", "").length();
        String separatedPunctuation = "[?,;!.\n ]+";//英语标点符号集合(默认)
        // Ties go to the English set; the Chinese set adds the full-width question mark, comma,
        // semicolon, enumeration comma, full stop and exclamation mark.
        if (chineseCount > englishCount) {//如果汉子大于英语字数
            separatedPunctuation = "[?,;!\uff1f\uff0c\uff1b\u3001\u3002\uff01\n  ]+";//中文标点
        }
        ArrayList<LrcItem> mLrcItems = new ArrayList<LrcItem>();
        ArrayList<String> mSegmentItems = new ArrayList<String>();
        int mBegin = 0;
        Pattern p = Pattern.compile(separatedPunctuation);
        Matcher m = p.matcher(text);
        while (m.find()) {
            // Each piece runs from the previous cut through the end of the separator run, so it
            // keeps its trailing punctuation; a separator run at the very start adds nothing
            // because its start equals mBegin.
            if (m.start() > mBegin) {
                mSegmentItems.add(text.substring(mBegin, m.end()));
            }
            mBegin = m.end();
        }
        if (mBegin < text.length()) {
            mSegmentItems.add(text.substring(mBegin));
        }

        // i advances only when no merge happens, so a merged piece is tested again against its new
        // neighbour. For example, lengths 10, 15, 20 merge into 25, then 25+20=45 exceeds 40,
        // leaving 25 and 20. A piece over 30 is never merged forward, but a shorter piece before
        // it can still absorb it, as in 5+31=36.
        for (int i = 0; i < mSegmentItems.size(); ) {
            String item = mSegmentItems.get(i);
            if (textLength(item) > 30) {
                i++;
                continue;
            }
            if (i + 1 < mSegmentItems.size()) {
                String item1 = mSegmentItems.get(i + 1);
                int synthTextLength = textLength(item + item1);
                if (synthTextLength <= 40) {
                    mSegmentItems.remove(i);
                    mSegmentItems.remove(i);
                    mSegmentItems.add(i, item + item1);
                    continue;
                }

            }
            i++;
        }

        for (String item : mSegmentItems) {
            mLrcItems.add(toLrcItem(item));
        }
        Log.e("", "mLrcItems " + mLrcItems.size());
        CacheManager.saveLrc(mLrcItems, cacheKey);
        return mLrcItems;
    }

    /**
     * 将字符串列表转换为LrcItem列表
     */
    public static ArrayList<LrcItem> toLrcItems(ArrayList<String> segmentItems) {
        ArrayList<LrcItem> lrcItems = new ArrayList<LrcItem>();
        for (String segmentItem : segmentItems) {
            lrcItems.add(toLrcItem(segmentItem));
        }
        return lrcItems;
    }

    /**
     * 将字符串组装为LrcItem对象
     */
    private static LrcItem toLrcItem(String segmentItem) {
        LrcItem lrcItem = new LrcItem();
        lrcItem.mSynthText = LrcTextHelper.getSynthText(segmentItem);
        lrcItem.mDisPlayText = LrcTextHelper.getDisplayText(segmentItem);
        return lrcItem;
    }

    /**
     * Lengths are measured on the synthesis form of the text, not on the raw string.
     */
    private static int textLength(String text) {
        return CreateWorkPresenter.toSynthText(text).length();
    }

}
