package com.iflytek.commonbizhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Pause tags in the texts sent for synthesis: "[1秒]" is how the editor shows a pause,
 * "[p1000]" / "[dd1000]" how synthesis takes it.
 */
public class TextHelpersTest {
	@Test
	public void filterDropsEveryPauseTagForCounting() {
		String text = "你好[p500]世界[1秒]再见[dd2000]";
		assertEquals("你好世界再见", TextCleaner.filter(text, ""));
		assertEquals(6, TextCounter.normalize(text, "").length());
		assertEquals("a,b", TextFilterHelper.filter("a[0.5秒]b", ","));
		// a replacement holding '$' or '\' is taken literally
		assertEquals("a$1b", TextCleaner.filter("a[p1000]b", "$1"));
		assertNull(TextCleaner.filter(null, ""));
	}

	@Test
	public void pausesSwitchBetweenDisplayAndSynthesisForm() {
		assertEquals("a[p500]b[p2000]c[p1000]", SpeakTextHelper.filterText("a[0.5秒]b[2秒]c[dd1000]"));
		assertEquals("a[1秒]b[0.5秒]", LrcTextHelper.getDisplayText("a[p1000]b[dd500]"));
		assertEquals("", SpeakTextHelper.filterText(null));
	}

	@Test
	public void cleanAndNormalizeTidyWhiteSpaceAndMarkup() {
		assertEquals("one two three", TextCleaner.normalize("  one\n two\t\tthree "));
		assertEquals("a b", TextCleaner.clean(" a [p500]\n b "));
		assertEquals("", TextCleaner.clean(" [1秒] "));
		assertEquals("bold [p500]", TextCleaner.stripMarkup("<b>bold</b> [p500]"));
	}
}
