package com.iflytek.commonbizhelper;

/**
 * The text sent for synthesis, with its pauses in the synthesis form.
 */
public class SpeakTextHelper {
	/** "a[1秒]b" gives "a[p1000]b"; null gives "". */
	public static String filterText(String text) {
		if (text == null) {
			return "";
		}
		return TextCleaner.toSynthTags(text);
	}
}
