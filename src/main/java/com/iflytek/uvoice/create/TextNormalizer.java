/*
 * Normalizes in one character pass, then collapses runs of blank lines with a regex; null input
 * becomes "".
 */
package com.iflytek.uvoice.create;

/**
 * 合成前规整用户输入的文本：统一换行，把制表符、不换行空格和全角空格换成普通空格，
 * 去掉控制字符和零宽字符，连续的空行只留一个
 */
public class TextNormalizer {

    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // CRLF is replaced first so that it becomes a single \n instead of two.
        String s = text.replace("\r\n", "\n").replace('\r', '\n');
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\t' || c == '\u00a0' || c == '\u3000') {
                sb.append(' ');
            } else if (c == '\u200b' || c == '\u200c' || c == '\u200d' || c == '\ufeff'
                    || (c != '\n' && Character.isISOControl(c))) {
                // dropped
            } else {
                sb.append(c);
            }
        }
        // Collapses three or more line breaks separated only by whitespace into two; "a\n\n\nb"
        // becomes "a\n\nb", while a single blank line as in "a\n\nb" is left as is.
        return sb.toString().replaceAll("\n[ ]*\n(\\s*\n)+", "\n\n");
    }
}
