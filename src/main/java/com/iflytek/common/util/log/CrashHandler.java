/*
 * Installs a process-wide handler for uncaught exceptions. It prints the stack trace and writes a
 * crash report through CrashLogger when LogUtil.enabled is set. It then hands the exception to
 * whatever default handler was in place before init.
 */
package com.iflytek.common.util.log;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	
	private CrashHandler(){
	}
	
	public static CrashHandler getInstance(){
		if(instance == null){
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context){
		// Returns if already installed. If no earlier default handler existed, this field stays
		// null, so a repeat call installs again.
		if(defaultHandler != null){
			return;
		}
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.error("tester8", "");
		try{
			handleException(ex);
			if(defaultHandler != null){
				defaultHandler.uncaughtException(thread, ex);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	private void handleException(Throwable ex){
		if(ex != null){
			ex.printStackTrace();
			if(LogUtil.enabled){
				CrashLogger cl = new CrashLogger(context, "exception", "");
				cl.report(ex);
			}
		}
	}
}
