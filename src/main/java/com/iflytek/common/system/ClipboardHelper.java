/*
 * Puts non-empty text on the system clipboard as a plain-text clip.
 */
package com.iflytek.common.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.iflytek.common.util.StringUtils;

/**
 * 剪切板帮助类。
 */
public class ClipboardHelper {

    /**
     * 拷贝数据到剪切板。
     *
     * @param context    上下文。
     * @param clipString 字符串。
     */
    public static void copyToClipboard(Context context, String clipString) {
        //避免崩溃，先判断数据是否为空
        if (StringUtils.isNotEmpty(clipString)) {
            //API >= 11时使用
            ClipData clip = ClipData.newPlainText("label", clipString);
            // setPrimaryClip replaces whatever clip was there before. Null or empty input skips
            // this whole block and leaves the clipboard unchanged.
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(clip);
        }
    }
}
