/*
 * Sets up logging at startup by registering two printers with the shared Logger: one writes to
 * logcat and one appends CSV lines to a file. It also offers static helpers that tag and send
 * messages. The static enabled flag gates both the helpers and each printer's isLoggable, so
 * changing it later takes effect on the next call.
 */
package com.iflytek.common.util.log;

import android.content.Context;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.log.logger.CsvFormatter;
import com.iflytek.common.util.log.logger.LogcatWriter;
import com.iflytek.common.util.log.logger.Logger;
import com.iflytek.common.util.log.logger.LoggerAdapter;
import com.iflytek.common.util.log.logger.LoggerWrapper;
import com.iflytek.common.util.log.logger.PrettyFormatter;

import java.io.File;

public class LogUtil {
	public static boolean enabled = true;
	public static void init(Context context, final String tag, boolean everEnabled){
		enabled = everEnabled;
		if(enabled == false){
			// a "showlog" directory in the log dir turns logging on
			File file = new File(StorageDirs.getInstance().getLogDir() + "showlog");
			if(file.exists() && file.isDirectory()){
				enabled = true;
			}
		}
		PrettyFormatter formatter1 = PrettyFormatter.newBuilder() 
	            .withThreadInfo(false)
	            .withMethodCount(0) 
	            .withMethodOffset(0) 
	            .withWriter(new LogcatWriter()) 
	            .withTag(tag) 
	            .build();
		// isLoggable reads enabled at call time rather than capturing it. Calling init twice
		// registers each printer again, so every line would then be written twice.
		LoggerAdapter loggerApt = new LoggerAdapter(formatter1){
			@Override
			public boolean isLoggable(int priority, String tag) {
				return enabled;
			}
		};
		Logger.addAdapter(loggerApt);
		
		CsvFormatter formatter2 = CsvFormatter.newBuilder() 
				.setTag(tag) 
				.setContext(context) 
				.build(); 
		LoggerWrapper fileLoggerApt = new LoggerWrapper(formatter2){
			@Override
			public boolean isLoggable(int priority, String tag) {
				return enabled;
			} 
		};
		Logger.addAdapter(fileLoggerApt);
	}
	
	public static void error(String tag, String msg){
		// The guard also wraps the tag call, so a disabled call never leaves a tag stored for the
		// next log on this thread.
		if(enabled){
			Logger.tag(tag) 
		       .error(msg);
		}
	}
	
	public static void debug(String tag, String msg){
		if(enabled){
		Logger.tag(tag) 
	       .debug(msg);
		}
	}
	
	public static void info(String tag, String msg){
		if(enabled){
			Logger.tag(tag) 
		       .info(msg);
		}
	}

	public static void d(String tag, String msg){
		debug(tag, msg);
	}

	public static void i(String tag, String msg){
		info(tag, msg);
	}
}
