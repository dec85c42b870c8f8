/*
 * Downloads a file in pieces with ranged GET requests after a server answered 413. setup stores
 * the item's context and must run before the request calls setSource. setSource starts from the
 * current length of the temp file and queues the first piece. Each piece appends to the same file,
 * and its progress moves the start of the next range. Each response queues the next piece or,
 * after the last one, moves the file to the item's save path and reports completion.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.common.util.FileUtil;
import com.iflytek.commonbizhelper.download.downloadrequest.DownloadCallback;
import com.iflytek.commonbizhelper.download.downloadrequest.DownloadSource;
import com.iflytek.framework.http.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 大文件分片处理类，通过RANGE请求头分片下载
 */
public class LargeFileLoader implements Response.ErrorListener, DownloadCallback<File>, DownloadSource{

	private String url;
	private long loadedBytes = 0;
	private long totalSize;
	private String filePath;
	
	private DownloadTaskListener listener;
	private DownloadParams params;
	private DownloadItem item;
	private DownloadBatch batch;
	private Context context;
	
	boolean lastPiece = false;
	
	@Override
	public void setSource(String url, String filePath, long totalSize) {
		// Bytes already in the temp file are not fetched again.
		loadedBytes = getFileLength(filePath);
		this.url = url;
		this.filePath = filePath;
		this.totalSize = totalSize;
		requestNextPiece();
	}
	
	public void setup(Context context, DownloadBatch batch, DownloadItem item, DownloadTaskListener listener, DownloadParams params){
		this.context = context.getApplicationContext();
		this.batch = batch;
		this.item = item;
		this.listener = listener;
		this.params = params;
	}
	
	private void requestNextPiece(){
	    if (loadedBytes < totalSize){
	        long len = totalSize - loadedBytes;
	        // 每个分片最多512K
	        if (len > 524288L) {
	            len = 524288L;
	            lastPiece = false;
	        } else {
	            lastPiece = true;
	        }
	        FileDownloadRequest request = new FileDownloadRequest(Method.GET, url, filePath, this, this);
			request.setShouldCache(false);
			Map<String,String> headerMap = new HashMap<String, String>();
			// The range end is inclusive, loadedBytes + len - 1, e.g. "bytes=0-524287" for the first piece.
			headerMap.put("RANGE", "bytes=" + loadedBytes + "-" + (loadedBytes + len - 1));
			request.setHeaders(headerMap);
			HttpRequest.getRequestQueue(context).add(request);
	    }else{
	    	// With nothing left, including when the total is 0, no request is queued and no
	    	// callback follows.
	    	Log.e("FileTooLongHandler", "loadFileByPiece: load complete...");
	    }
	}
	
	private long getFileLength(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.length();
        } 
        return 0L;
    }
	
	@Override
	public void onErrorResponse(VolleyError error) {
		item.mDownloadState = 2;
		if (listener != null) { 
			listener.onDownloadError(batch, item, 3, params);
		}
	}
	
	@Override
	public void onError(int errCode) {
		item.mDownloadState = 2;
		if (listener != null) {
			listener.onDownloadError(batch, item, errCode, params);
		}
	}

	@Override
	public void onProgress(int progress, int curLen) {
		if (listener != null) {
			item.updateProgress(totalSize, curLen); //显示当前分片的progress
			listener.onDownloadProgress(batch, item, params);
		}
		
		Log.e("FileTooLongHandler", "onDownloadProgress: ");
		
		// curLen is the request's offset plus body length, which is the end of this piece in the
		// file. It is the same for every chunk, so the first throttled report already sets it.
		loadedBytes = curLen; //当前下载到的位置保存，作为下个分片的起点
	}

	@Override
	public void onResponse(Object data) {
		// lastPiece was set by the latest requestNextPiece call.
		if(!lastPiece){//分片请求
			requestNextPiece();
		}else{//分片result回调
			saveResult(data);
			Log.e("FileTooLongHandler", "onResponse: load complete...");
	    }
	}
	
	private void saveResult(Object data){
		if (data == null || !(data instanceof File)) {
			return;
		}
		if (listener != null) {
			item.mDownloadState = 4;
			// Same ending as in DownloadController: a missing or empty moved file sets state 2 and
			// reports error 4.
			File file = FileUtil.moveFile((File) data , item.mSavePath, item.mSaveName);
			if (file != null && file.length()>0) {
				item.reset();
				listener.onDownloadComplete(batch, item, params);
			}else{
				item.mDownloadState = 2;
				listener.onDownloadError(batch, item, 4, params);
			}
		}
	}
}
