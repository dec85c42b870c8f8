/*
 * Printer that forwards each log call unchanged to a LogFormatter. It accepts all priorities
 * unless a subclass overrides isLoggable, as LogUtil does.
 */
package com.iflytek.common.util.log.logger;

public class LoggerAdapter implements LogPrinter {
	private final LogFormatter delegate;

	public LoggerAdapter(LogFormatter delegate) {
		this.delegate = LogUtils.checkNotNull(delegate);
	}

	@Override 
	public void log(int priority, String tag, String message) {
		delegate.print(priority, tag, message);
	}

	@Override public boolean isLoggable(int priority, String tag) {
		return true;
	} 
}
