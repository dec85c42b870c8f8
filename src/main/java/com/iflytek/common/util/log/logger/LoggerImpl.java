/*
 * A tag set through tag() is kept per thread and consumed by the next log call on that thread. The
 * message is formatted with its arguments. The result goes, in the order the printers were added,
 * to each printer whose isLoggable returns true.
 */
package com.iflytek.common.util.log.logger;

import static com.iflytek.common.util.log.logger.LogUtils.checkNotNull;
import static com.iflytek.common.util.log.logger.LogUtils.isEmpty;
import static com.iflytek.common.util.log.logger.LogUtils.toStringSafe;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class LoggerImpl implements LogChannel {
	private final ThreadLocal<String> tagHolder = new ThreadLocal<>();
	private final List<LogPrinter> adapters = new ArrayList<>();
	
	@Override
	public LogChannel tag(String tag) {
		// A null tag leaves any pending tag in place rather than clearing it.
		if (tag != null) {
			tagHolder.set(tag);
		}
		return this;
	}
	
	@Override
	public void debug(Object object) {
		dispatch(Log.DEBUG, null, toStringSafe(object));
	}

	@Override
	public void error(String message, Object... args) {
		logThrowable(null, message, args);
	}
	
	public void logThrowable(Throwable throwable, String message, Object... args) {
		dispatch(Log.ERROR, throwable, message, args);
	}

	@Override 
	public void info(String message, Object... args) {
		dispatch(Log.INFO, null, message, args);
	}
	
	public synchronized void printLog(int priority, String tag, String message, Throwable throwable) { 
	    // Example: message Failed with a throwable becomes Failed : followed by its stack trace; a
	    // throwable alone uses just the trace.
	    if (throwable != null && message != null) message += " : " + LogUtils.getStackTraceString(throwable);
	    if (throwable != null && message == null) message = LogUtils.getStackTraceString(throwable);
	    if (isEmpty(message)) message = "Empty/NULL log message";
	 
	    for (LogPrinter adapter : adapters) {
	    	if (adapter.isLoggable(priority, tag)) { 
	    		adapter.log(priority, tag, message);
	    	}
	    }
	}
	
	@Override
	public void addAdapter(LogPrinter adapter) {
		adapters.add(checkNotNull(adapter));
	}
	
	private synchronized void dispatch(int priority, Throwable throwable, String msg, Object... args){
		checkNotNull(msg);
		String tag = takeTag();
		String message = format(msg, args);
		printLog(priority, tag, message, throwable);
	}

	private String takeTag() {
		// The tag is removed once read, so it applies to one call only and later untagged calls
		// get null.
		String tag = tagHolder.get();
		if (tag != null) {
			tagHolder.remove();
		}
		return tag;
	}

	private String format(String message, Object... args) {
		// With no args the message is used as is, so a % in plain text is not parsed as a format
		// specifier.
		return args == null || args.length == 0 ? message : String.format(message, args);
	}
}
