package com.iflytek.commonbizhelper;

/**
 * The text whose length counts against the synthesis limit: pause tags don't count.
 */
public class TextCounter {
	/** See {@link TextCleaner#filter}. */
	public static String normalize(String text, String replacement) {
		return TextCleaner.filter(text, replacement);
	}
}
