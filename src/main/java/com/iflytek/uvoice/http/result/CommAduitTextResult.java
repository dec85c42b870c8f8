/*
 * Holds a text audit reply: the audit code and its description, a list of plain sensitive words, a
 * JSON detail string, and extra information. mSenstiveWordList is excluded from deserialization,
 * so fastjson leaves it as the empty list created here. Both query methods read only that list.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 *  文本审核结果
 */
public class CommAduitTextResult extends BaseResult {

    /**
     * 遇到该级别的敏感词时立即返回
     */
    private static final int SENSITIVE = 1;
    /*敏感词汇*/
    public List<String> senstive_words = new ArrayList<String>();
    /*审核结果*/
    public int audit_ret;
    /*审核结果描述*/
    public String audit_ret_desc;
    /*detail对应敏感词汇json格式串*/
    public String senstive_words_detail;
    /*其他附加信息*/
    public String ext_field;

    /*
     * senstive_words_detail字段对应字段
     * */

    @JSONField(deserialize = false)
    public List<SensitiveWord> mSenstiveWordList = new ArrayList<>();

    /**
     * @return 发现想要屏蔽的词汇，立即停止
     */

    public SensitiveWord getWordsLevel() {
        // The list is scanned only when audit_ret is 0. The first word with level 1 is returned at
        // once; otherwise the first word with any positive level is kept. Levels 2, 3, 1 return
        // the third word, and levels 0, 2 return the second. All levels 0, or a non-zero
        // audit_ret, give null.
        SensitiveWord sensitiveWords = null;
        if (audit_ret == 0 && mSenstiveWordList != null && !mSenstiveWordList.isEmpty()) {
            for (SensitiveWord sens : mSenstiveWordList) {
                if (SENSITIVE == sens.level) {
                    return sens;
                }
                if (sens.level > 0 && sensitiveWords == null) {
                    sensitiveWords = sens;
                }
            }
        }
        return sensitiveWords;
    }

    /**
     * 获取敏感字
     *
     * @return 第一个敏感词的文本，没有时为空串
     */
    public String getHighrisk() {
        if (mSenstiveWordList==null||mSenstiveWordList.isEmpty()){
            return "";
        }
        // The loop returns on its first pass, so the result is the first word's text, which may
        // itself be null.
        for (SensitiveWord sens : mSenstiveWordList) {
            return  sens.text;
        }
        return "";
    }

}
