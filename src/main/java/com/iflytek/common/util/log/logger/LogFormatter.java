/*
 * Renders one log call and hands the result to its output.
 */
package com.iflytek.common.util.log.logger;

public interface LogFormatter{
	void print(int priority, String tag, String message);
}
