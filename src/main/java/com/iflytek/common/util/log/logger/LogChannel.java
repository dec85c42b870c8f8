/*
 * Interface for a tagged logger with debug, error and info calls and pluggable printers.
 */
package com.iflytek.common.util.log.logger;

public interface LogChannel {
	LogChannel tag(String tag);
	void debug(Object object);
	void error(String message, Object... args);
	void info(String message, Object... args);
	void addAdapter(LogPrinter adapter);
}
