/*
 * Builds a CommAduitTextResult in two passes: the generic reflective field mapping first, then a
 * second fastjson pass over the nested sensitive-word string.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.CommAduitTextResult;

import java.io.IOException;
import java.util.List;

/**
 * 文本审核结果解析：senstive_words_detail是敏感词列表的json串，解析到mSenstiveWordList
 */
public class CommAuditTextParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        CommAduitTextResult result;
        try {
            result = (CommAduitTextResult) parser(content, CommAduitTextResult.class);
        } catch (IllegalAccessException e) {
            return new CommAduitTextResult();
        } catch (InstantiationException e) {
            return new CommAduitTextResult();
        }
        // An empty or missing detail string leaves mSenstiveWordList as it is, and a null parse
        // result adds nothing.
        if (StringUtils.isNotEmpty(result.senstive_words_detail)) {
            List<SensitiveWord> words = JSON.parseArray(result.senstive_words_detail, SensitiveWord.class);
            if (words != null) {
                // addAll appends, so entries already in the list stay ahead of the parsed words.
                result.mSenstiveWordList.addAll(words);
            }
        }
        return result;
    }
}
