package com.iflytek.commonbizhelper.webview;

/**
 * Builds "javascript:" addresses that call a page function.
 */
public class WebViewUrlBuilder {
	/** See {@link WebViewHelper#buildJsUrl}. */
	public static String buildScriptUrl(String function, String... args) {
		return WebViewHelper.buildJsUrl(function, args);
	}
}
