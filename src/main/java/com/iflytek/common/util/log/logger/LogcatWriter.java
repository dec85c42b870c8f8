/*
 * Writes formatted log text to Android logcat at the call's priority, using NO_TAG when the tag is
 * null.
 */
package com.iflytek.common.util.log.logger;

import static com.iflytek.common.util.log.logger.LogUtils.checkNotNull;

import android.util.Log;

public class LogcatWriter implements LogWriter {

	@Override
	public void write(int priority, String tag, String message) {
		checkNotNull(message);
		Log.println(priority, tag == null ? "NO_TAG" : tag, message);
	}
}
