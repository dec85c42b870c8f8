/*
 * Moves file writing off the logging thread. write posts each finished line as a Message, with the
 * priority in what and the text in obj. CsvFileHandler runs on that handler's looper and appends
 * each line to one CSV file chosen when the handler is built.
 */
package com.iflytek.common.util.log.logger;

import static com.iflytek.common.util.log.logger.LogUtils.checkNotNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.common.util.TimeUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class HandlerWriter implements LogWriter {
	private final Handler handler;
	
	public HandlerWriter(Handler handler) {
		this.handler = LogUtils.checkNotNull(handler);
	}
	
	@Override 
	public void write(int priority, String tag, String message) {
		checkNotNull(message);
		// Returns at once; the line is written later, in posting order, on the looper's thread.
		handler.sendMessage(handler.obtainMessage(priority, message)); 
	}
	
	static class CsvFileHandler extends Handler {
		private final String filePath;
		private final File file; 
		private final int maxSize;
		
		CsvFileHandler(Looper looper, String folder, int maxSize) { 
			super(checkNotNull(looper)); 
			this.filePath = checkNotNull(folder);
			this.maxSize = maxSize;
			this.file = createLogFile(filePath, "logs");
		}
		
		@Override
		public void handleMessage(Message msg) { 
			String content = (String) msg.obj;
			FileWriter fileWriter = null; 
			try {
				// The file is reopened in append mode for every line, so nothing stays open
				// between messages.
				fileWriter = new FileWriter(file, true); 
				
				writeLine(fileWriter, content); 
				fileWriter.flush(); 
				fileWriter.close(); 
			} catch (IOException e) {
				// On an I/O failure the writer is closed quietly and this line is dropped.
				if (fileWriter != null) {
					try { 
						fileWriter.flush();
						fileWriter.close(); 
					} catch (IOException e1) { }
				} 
			}
		} 
		
		private void writeLine(FileWriter fileWriter, String line) throws IOException { 
			checkNotNull(fileWriter);
			checkNotNull(line);
			
			fileWriter.append(line);
		}
		
		private File createLogFile(String folder, String fileName) { 
			checkNotNull(folder);
			checkNotNull(fileName);
			
			File folderFile = new File(folder); 
			if(!folderFile.exists()){
				folderFile.mkdirs();
			}
			 
		    String date = TimeUtil.now();
		    
		    // The name is logs_, then TimeUtil.now(), then .csv, and it stays fixed for this
		    // handler's lifetime.
		    return new File(folderFile, String.format("%s_%s.csv", fileName, date));
		}
	}
}
