/*
 * Sends one already formatted log text to its destination.
 */
package com.iflytek.common.util.log.logger;

public interface LogWriter {
	void write(int priority, String tag, String message); 
}
