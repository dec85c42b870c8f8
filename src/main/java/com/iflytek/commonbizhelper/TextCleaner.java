package com.iflytek.commonbizhelper;

import com.iflytek.domain.bean.SynthInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text rules for synthesis. A text may hold pause tags in three forms: the display form the
 * editor shows (SynthInfo.TEXT_*), and the two synthesis forms (SynthInfo.P_* and SynthInfo.DD_*).
 */
public class TextCleaner {
	/** Every pause tag, in any of its forms. */
	static final Pattern PAUSE_TAG = Pattern.compile("\\[(?:p|dd)\\d+\\]|"
			+ Pattern.quote(SynthInfo.TEXT_HALFSECD) + "|" + Pattern.quote(SynthInfo.TEXT_SECD) + "|"
			+ Pattern.quote(SynthInfo.TEXT_TWOSECD));
	private static final Pattern SPACES = Pattern.compile("\\s+");
	private static final Pattern MARKUP = Pattern.compile("<[^<>]*>");

	/**
	 * Replaces every pause tag with replacement, so "ab[p500]c" with "" gives "abc". Null stays
	 * null.
	 */
	public static String filter(String text, String replacement) {
		if (text == null) {
			return null;
		}
		return PAUSE_TAG.matcher(text).replaceAll(Matcher.quoteReplacement(replacement == null ? "" : replacement));
	}

	/** Same as {@link #filter}. */
	public static String replace(String text, String replacement) {
		return filter(text, replacement);
	}

	/**
	 * Turns every run of white space (line breaks too) into one space and trims the ends.
	 */
	public static String normalize(String text) {
		if (text == null) {
			return null;
		}
		return SPACES.matcher(text).replaceAll(" ").trim();
	}

	/** Drops HTML-like markup such as "&lt;b&gt;" pasted with a text; pause tags stay. */
	public static String stripMarkup(String text) {
		if (text == null) {
			return null;
		}
		return MARKUP.matcher(text).replaceAll("");
	}

	/** A text for a template: no pause tags, white space normalised; may become empty. */
	public static String clean(String text) {
		return normalize(filter(text, ""));
	}

	/**
	 * Writes each pause tag in the synthesis form: "[1秒]" and "[dd1000]" become "[p1000]".
	 */
	static String toSynthTags(String text) {
		if (text == null) {
			return null;
		}
		return text.replace(SynthInfo.TEXT_HALFSECD, SynthInfo.P_HALFSECD)
				.replace(SynthInfo.TEXT_SECD, SynthInfo.P_SECD)
				.replace(SynthInfo.TEXT_TWOSECD, SynthInfo.P_TWOSECD)
				.replace(SynthInfo.DD_HALFSECD, SynthInfo.P_HALFSECD)
				.replace(SynthInfo.DD_SECD, SynthInfo.P_SECD)
				.replace(SynthInfo.DD_TWOSECD, SynthInfo.P_TWOSECD);
	}

	/**
	 * Writes each pause tag in the display form: "[p1000]" and "[dd1000]" become "[1秒]".
	 */
	static String toDisplayTags(String text) {
		if (text == null) {
			return null;
		}
		return text.replace(SynthInfo.P_HALFSECD, SynthInfo.TEXT_HALFSECD)
				.replace(SynthInfo.P_SECD, SynthInfo.TEXT_SECD)
				.replace(SynthInfo.P_TWOSECD, SynthInfo.TEXT_TWOSECD)
				.replace(SynthInfo.DD_HALFSECD, SynthInfo.TEXT_HALFSECD)
				.replace(SynthInfo.DD_SECD, SynthInfo.TEXT_SECD)
				.replace(SynthInfo.DD_TWOSECD, SynthInfo.TEXT_TWOSECD);
	}
}
