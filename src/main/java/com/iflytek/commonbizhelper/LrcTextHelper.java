package com.iflytek.commonbizhelper;

/**
 * The two forms of one lyric segment: one for synthesis and one to show.
 */
public class LrcTextHelper {
	/** Pauses in the synthesis form, e.g. "[p1000]". */
	public static String getSynthText(String segment) {
		return TextCleaner.toSynthTags(segment);
	}

	/** Pauses in the display form, e.g. "[1秒]". */
	public static String getDisplayText(String segment) {
		return TextCleaner.toDisplayTags(segment);
	}
}
