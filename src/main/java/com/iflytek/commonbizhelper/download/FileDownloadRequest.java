package com.iflytek.commonbizhelper.download;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.commonbizhelper.download.downloadrequest.DownloadCallback;
import com.iflytek.commonbizhelper.download.downloadrequest.DownloadSource;
import com.iflytek.commonbizhelper.download.downloadrequest.ResponseSink;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件下载类
 */
class FileDownloadRequest extends Request<File> implements ResponseSink{
	
	private String filePath;
	private DownloadCallback<File> listener;
	private DownloadSource pieceListener;//分片Listener
	
	File file = null;
	BufferedOutputStream outputStream = null;
	private int bytesWritten = 0;
	private long lastReportTime = 0;
	private long offset = 0;
	
	public FileDownloadRequest(int method, String url, String filePath, 
			DownloadCallback<File> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.filePath = filePath;
		this.listener = listener;
		a((Response.c) this);
	}
	
	
	/**
	 * 分片下载
	 * @param pieceListener
	 */
	void setPieceListener(DownloadSource pieceListener){
		this.pieceListener = pieceListener;
	}
	
	@Override
	protected Response<File> parseNetworkResponse(NetworkResponse response) {
		// Both 200 and 206 count as success, but only if the file exists and is non-empty.
		if (200 == response.statusCode || 206 == response.statusCode) {
			File file = getFile();
			if (file == null || file.length() == 0) {
				return Response.error(new VolleyError("下载开始时未创建文件或文件创建失败..."));
			}
			return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
		}else if(413 == response.statusCode){//HTTP_REQ_ENTITY_TOO_LARGE 目标文件过大，使用http_range分片处理
			// On 413 the piece listener takes over and downloads into the same file path.
			if(pieceListener != null){
				pieceListener.setSource(f(), filePath, response.e);
			}
			j();
			return Response.error(new VolleyError("目标文件过大，使用分片下载..."));	
		}else{
			return Response.error(new VolleyError("未处理的返回结果..."));
		}
	}

	@Override
	protected void deliverResponse(File response) {
		onFileReady(response);
	}
	
	protected void onFileReady(File response) {
		if (listener != null) {
			if (response != null) {
				listener.onResponse(response);
			} else {
				// A null file is reported as error 4.
				listener.onError(4);
			}
		}
	}

	/****************************************************下载方法执行***************************************************/
	/**
	 * 打开输出流
	 */
	@Override
	public void openOutput(boolean resume) {
		try {
			file = new File(filePath);
			if (StorageDirs.makeDirs(file.getParent())) {
				FileOutputStream fileOutputStream = null;
				if (resume) {
					if (!file.exists()) {
						file.createNewFile();
					}
					// Resume appends and counts from the existing length; counts are int, so sizes
					// must stay below 2^31 bytes.
					bytesWritten = (int) file.length();
					offset = bytesWritten;
					fileOutputStream = new FileOutputStream(file, true);
				} else {
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					fileOutputStream = new FileOutputStream(file);
				}
				outputStream = new BufferedOutputStream(fileOutputStream);
			} else {
				if (listener != null) {
					// On a directory failure error 2 is reported and the output stays null, so
					// writeChunk only counts bytes.
					listener.onError(2);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int writeChunk(byte[] buffer, long size, long totalBytes) {
		try {
			if (outputStream != null) {
				outputStream.write(buffer, 0, (int) size);
				// Flushed on every chunk so the temp file length matches the bytes received, which
				// resume relies on.
				outputStream.flush();
			}
			bytesWritten += size;
			if (listener != null) {
				long currentTimeMills = System.currentTimeMillis();
				if (currentTimeMills - lastReportTime > 300L) {
					// The total includes the resumed offset: 1000 bytes on disk plus 4000 in this
					// response gives 5000.
					listener.onProgress(bytesWritten, (int) (offset + totalBytes));
					lastReportTime = System.currentTimeMillis();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Returns 100 when the write throws and 200 otherwise.
			return 100;
		}
		return 200;
	}
	
	@Override
	public void closeStream() {
		try {
			if (outputStream != null) {
				outputStream.close();
				// Nulled after closing, so a second call does nothing.
				outputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public File getFile(){
		return file;
	}
}
