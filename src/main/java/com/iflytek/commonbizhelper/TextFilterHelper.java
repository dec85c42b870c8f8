package com.iflytek.commonbizhelper;

/**
 * Prepares a stored works text for a new synthesis.
 */
public class TextFilterHelper {
	/** See {@link TextCleaner#filter}. */
	public static String filter(String text, String replacement) {
		return TextCleaner.filter(text, replacement);
	}

	/** See {@link TextCleaner#normalize}. */
	public static String format(String text) {
		return TextCleaner.normalize(text);
	}
}
