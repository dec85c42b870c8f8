/*
 * Runs one Volley GET and writes its body into a file, acting as its own ResponseSink. For a 200
 * or 206 answer the body is written in 4096-byte chunks through openOutput, writeChunk and
 * closeStream, appending on 206 and truncating on 200. The file then becomes the response, which
 * deliverResponse passes to the DownloadCallback. A 413 answer, whether it arrives as a response
 * or as an error, hands the URL, file path and total length to the DownloadSource and cancels this
 * request.
 */
package com.iflytek.commonbizhelper.download;

import com.android.volley.AuthFailureError;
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
import java.util.Arrays;
import java.util.Map;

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
	/**
	 * The file length at open in append mode; it is added to the body length to give the total
	 * sent with each progress report.
	 */
	private long offset = 0;
	private boolean writeFailed = false;
	
	public FileDownloadRequest(int method, String url, String filePath, 
			DownloadCallback<File> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.filePath = filePath;
		this.listener = listener;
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
		// parseNetworkResponse runs on a Volley network thread, so the whole file is written
		// before anything is delivered.
		if (200 == response.statusCode || 206 == response.statusCode) {
			writeBody(response);
			if (writeFailed) {
				return Response.error(new VolleyError("文件写入失败..."));
			}
			File file = getFile();
			if (file == null || file.length() == 0) {
				return Response.error(new VolleyError("下载开始时未创建文件或文件创建失败..."));
			}
			return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
		}else if(413 == response.statusCode){//HTTP_REQ_ENTITY_TOO_LARGE 目标文件过大，使用http_range分片处理
			if(pieceListener != null){
				// The total comes from the Content-Range header; it is 0 when the header is
				// absent, and the loader then requests nothing.
				pieceListener.setSource(getUrl(), filePath, totalLength(response));
			}
			// Cancelling first means Volley does not deliver the error below, so the controller
			// does not report error 3 for this hand-over.
			cancel();
			return Response.error(new VolleyError("目标文件过大，使用分片下载..."));	
		}else{
			return Response.error(new VolleyError("未处理的返回结果..."));
		}
	}

	/**
	 * The served Volley hands a 413 over as an error; it goes to the piece listener like above.
	 */
	@Override
	protected VolleyError parseNetworkError(VolleyError error) {
		if (error.networkResponse != null && 413 == error.networkResponse.statusCode) {
			return parseNetworkResponse(error.networkResponse).error;
		}
		return error;
	}

	/**
	 * Feeds the received body to this sink in chunks (the served Volley reads the whole body
	 * before parsing, so the file is written here).
	 */
	private void writeBody(NetworkResponse response) {
		// The file is fed 4096 bytes at a time, so a 10000-byte body goes as 4096, 4096 and 1808;
		// any chunk not returning 200 stops the loop.
		byte[] data = response.data != null ? response.data : new byte[0];
		// Only a 206 appends to the existing file; a 200 carries the whole file, so it is
		// rewritten from the start.
		openOutput(206 == response.statusCode);
		for (int pos = 0; pos < data.length; pos += 4096) {
			byte[] chunk = Arrays.copyOfRange(data, pos, Math.min(data.length, pos + 4096));
			if (writeChunk(chunk, chunk.length, data.length) != 200) {
				writeFailed = true;
				break;
			}
		}
		// The stream is closed even after a failed chunk, before parseNetworkResponse checks
		// writeFailed.
		closeStream();
	}

	/**
	 * Whole length of the file from "Content-Range: bytes &#42;/N" of the 413 answer, 0 if absent.
	 */
	private static long totalLength(NetworkResponse response) {
		String range = response.headers != null ? response.headers.get("Content-Range") : null;
		if (range != null && range.lastIndexOf('/') >= 0) {
			try {
				return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	private Map<String, String> headers;

	void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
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
		writeFailed = false;
		try {
			file = new File(filePath);
			if (StorageDirs.makeDirs(file.getParent())) {
				FileOutputStream fileOutputStream = null;
				if (resume) {
					// On resume, bytesWritten and offset start at the current file length, cast to
					// int.
					if (!file.exists()) {
						file.createNewFile();
					}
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
					// When the directory can't be made, error 2 goes to the callback and no stream
					// is opened.
					listener.onError(2);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			writeFailed = true;
		}
	}
	
	@Override
	public int writeChunk(byte[] buffer, long size, long totalBytes) {
		try {
			if (outputStream == null && writeFailed) {
				return 100;
			}
			if (outputStream != null) {
				outputStream.write(buffer, 0, (int) size);
				outputStream.flush();
			}
			bytesWritten += size;
			if (listener != null) {
				long currentTimeMills = System.currentTimeMillis();
				if (currentTimeMills - lastReportTime > 300L) {
					// Reports the bytes in the file against offset plus body length: resuming at
					// 10000 with a 50000-byte body first gives 14096 of 60000. Reports are at
					// least 300 ms apart, and the first always goes out.
					listener.onProgress(bytesWritten, (int) (offset + totalBytes));
					lastReportTime = System.currentTimeMillis();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// 100 signals failure and 200 success to writeBody.
			return 100;
		}
		return 200;
	}
	
	@Override
	public void closeStream() {
		try {
			if (outputStream != null) {
				outputStream.close();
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
