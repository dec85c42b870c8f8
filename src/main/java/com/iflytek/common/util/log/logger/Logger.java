/*
 * Static entry point to one LoggerImpl shared by the whole process. Adapters added here receive
 * every later log call.
 */
package com.iflytek.common.util.log.logger;

import static com.iflytek.common.util.log.logger.LogUtils.checkNotNull;

public final class Logger {
	private static LogChannel impl = new LoggerImpl();
	
	private Logger() { 
	}
	
	public static void addAdapter(LogPrinter adapter) { 
		impl.addAdapter(checkNotNull(adapter));
	}
	
	public static LogChannel tag(String tag) {
		return impl.tag(tag);
	}
}
