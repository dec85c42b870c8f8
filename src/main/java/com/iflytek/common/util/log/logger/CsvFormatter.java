/*
 * Turns each log call into one comma-separated line (epoch millis, formatted date, priority name,
 * tag, message) and passes it to a LogWriter. By default that writer appends to a file on a
 * background thread. The builder fills in any missing date, date format or writer before
 * constructing the formatter.
 */
package com.iflytek.common.util.log.logger;

import static com.iflytek.common.util.log.logger.LogUtils.checkNotNull;
import static com.iflytek.common.util.log.logger.LogUtils.isEmpty;
import static com.iflytek.common.util.log.logger.LogUtils.priorityName;

import android.content.Context;
import android.os.HandlerThread;

import com.iflytek.common.system.StorageDirs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CsvFormatter implements LogFormatter {
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * The Date and SimpleDateFormat are reused on every print. Here, calls reach print through
	 * LoggerImpl.printLog, which is synchronized.
	 */
	private final Date date;
	private final SimpleDateFormat dateFormat;
	private final LogWriter writer;
	private final String tag;
	
	public static Builder newBuilder() {
		return new Builder();
	}
	
	private CsvFormatter(Builder builder) {
		checkNotNull(builder);
		date = builder.date;
		dateFormat = builder.dateFormat;
		writer = builder.writer;
		tag = builder.tag;
	}
	
	@Override
	public void print(int priority, String tag, String message) {
		checkNotNull(message);
		
		String computedTag = buildTag(tag); 
		
		date.setTime(System.currentTimeMillis());
	    StringBuilder builder = new StringBuilder(); 
	 
	    builder.append(Long.toString(date.getTime()));
	    builder.append(",").append(dateFormat.format(date));
	    builder.append(",").append(priorityName(priority));
	    builder.append(",").append(computedTag);
	    // Line separators are removed so that one record never spans more than one line of the
	    // file.
	    if(message.contains(LINE_SEPARATOR)){
	    	message = message.replaceAll(LINE_SEPARATOR, "");
	    }
	    builder.append(",").append(message);
	    builder.append(LINE_SEPARATOR);
	 
	    writer.write(priority, computedTag, builder.toString()); 
	}
	
	private String buildTag(String tag) {
		// Example: with base tag App, a call tagged Net yields App-Net, while a null, empty or App
		// tag yields App.
		if(isEmpty(tag) || LogUtils.equals(this.tag, tag)) 
			return this.tag;
		return this.tag + "-" + tag;
	}
	
	public static final class Builder {
		String tag = "PRETTY_LOGGER";
		Date date;
		SimpleDateFormat dateFormat;
		LogWriter writer;
		Context context;
		
		private Builder() { }
		
		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}
		
		/**
		 * Must be called before build when no writer is set, because the default writer's
		 * directory is derived from this context.
		 */
		public Builder setContext(Context context) {
			this.context = context.getApplicationContext();
			return this;
		}
		
		public CsvFormatter build() {
			if (date == null) { 
				date = new Date();
			}
			if (dateFormat == null) { 
				dateFormat = new SimpleDateFormat("", Locale.CHINA);
			}
			if (writer == null) { 
				File logsDirectory = new File(StorageDirs.getExternalCacheDir(context), "logger"); 
				HandlerThread ht = new HandlerThread("AndroidFileLogger." + logsDirectory); 
				ht.start();
				// 500 * 1024 is 512000, passed as maxSize. The thread started above owns the
				// looper that runs every file write.
				HandlerWriter.CsvFileHandler handler = new HandlerWriter.CsvFileHandler(ht.getLooper(), logsDirectory.getAbsolutePath(), 500 * 1024); 
				writer = new HandlerWriter(handler); 
			}
			return new CsvFormatter(this);
		}
	}
}
