/*
 * Behaves the same as LoggerAdapter: forwards each call to its LogFormatter and accepts every
 * priority unless isLoggable is overridden.
 */
package com.iflytek.common.util.log.logger;

public class LoggerWrapper implements LogPrinter {
	private final LogFormatter delegate;

	public LoggerWrapper(LogFormatter delegate) {
		this.delegate = LogUtils.checkNotNull(delegate);
	}

	@Override
	public void log(int priority, String tag, String message) {
		delegate.print(priority, tag, message);
	}

	@Override 
	public boolean isLoggable(int priority, String tag) { 
		return true;
	}

}
