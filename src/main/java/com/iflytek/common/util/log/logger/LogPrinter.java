/*
 * Receives log calls; isLoggable decides, per call, whether log runs.
 */
package com.iflytek.common.util.log.logger;

public interface LogPrinter {
	void log(int priority, String tag, String message);
	public boolean isLoggable(int priority, String tag); 
}
