package com.iflytek.commonbizhelper.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;

/**
 * Makes a WebView for the app's H5 pages: JavaScript on, the JsBridge injected under its two
 * names, page events handed to a Listener and browser events to a Callback.
 */
public class WebViewHelper {
	private final Context context;
	private Listener listener;
	private Callback callback;
	private JsBridge jsBridge;

	public WebViewHelper(Context context) {
		this.context = context;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setJsBridge(JsBridge jsBridge) {
		this.jsBridge = jsBridge;
	}

	/**
	 * @param allowZoom true lets the user pinch-zoom the page
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public WebView createWebView(boolean allowZoom) {
		WebView webView = new WebView(context);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(allowZoom);
		settings.setBuiltInZoomControls(allowZoom);
		settings.setMediaPlaybackRequiresUserGesture(false);
		if (jsBridge != null) {
			webView.addJavascriptInterface(jsBridge, JsBridge.INJECT_OBJECT_ALIAS);
			webView.addJavascriptInterface(jsBridge, JsBridge.INJECT_OBJECT_ALIAS2);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (listener != null) {
					listener.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (listener != null) {
					listener.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				if (listener != null) {
					listener.onReceivedError(view, request, error);
				}
			}

			/**
			 * The listener hears of each new address; if it intercepts, the page stays where it is.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (listener != null) {
					listener.onUrlChanged(view, url);
					return listener.shouldIntercept();
				}
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (callback != null) {
					callback.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				if (callback != null && callback.onJsAlert(view, url, message, result)) {
					return true;
				}
				return super.onJsAlert(view, url, message, result);
			}
		});
		return webView;
	}

	/**
	 * A "javascript:" address that calls the page function with the given string arguments, e.g.
	 * buildJsUrl("pauseBgm", "") gives javascript:pauseBgm("").
	 */
	public static String buildJsUrl(String function, String... args) {
		StringBuilder sb = new StringBuilder("javascript:").append(function).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			// A JSON string is a valid JavaScript string literal, quotes and line breaks escaped.
			sb.append(JSON.toJSONString(args[i] == null ? "" : args[i]));
		}
		return sb.append(')').toString();
	}

	/** Page events. */
	public interface Listener {
		void onPageStarted(WebView webView, String url, Bitmap favicon);

		void onPageFinished(WebView webView, String url);

		void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error);

		void onUrlChanged(WebView webView, String url);

		/** True keeps the WebView from following a link itself. */
		boolean shouldIntercept();
	}

	/** Browser events. */
	public interface Callback {
		void onProgressChanged(WebView webView, int progress);

		/** True when the alert was handled. */
		boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult);
	}
}
