package com.iflytek.common.util;

/**
 * Counts the characters of a text that are not white space (a Chinese character, a letter or a
 * digit each counts one).
 */
public class TextCounter {

    public static int count(String text) {
        if (text == null) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!Character.isWhitespace(cp)) {
                n++;
            }
            i += Character.charCount(cp);
        }
        return n;
    }
}
