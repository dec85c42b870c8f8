/*
 * Downloads one item over Volley into a temporary file beside its target, then moves that file
 * into place once the body has arrived. The constructor builds a GET request that writes to the
 * target path plus ".temp". It also attaches a LargeFileLoader, which takes over if the server
 * answers 413. start() adds a Range header from any existing temp file, reports the start and
 * queues the request. The request then calls back onProgress, onResponse or onError, while Volley
 * failures arrive in onErrorResponse; each outcome updates item.mDownloadState and goes to the
 * DownloadTaskListener.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.commonbizhelper.download.downloadrequest.DownloadCallback;
import com.iflytek.commonbizhelper.download.downloadrequest.DownloadSource;
import com.iflytek.framework.http.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载控制类，先下载到临时文件，下载完毕之后移动到保存路径，支持断点续传
 */
public class DownloadController implements Response.ErrorListener, DownloadCallback<File> {
	private DownloadBatch batch;
	private DownloadItem item;
	private DownloadTaskListener listener;
	private DownloadParams params;
	
	private Context context;  
	private FileDownloadRequest request;
	private String tempPath;
	
	private boolean resumeEnabled = true; //断点续传开关
	
	public DownloadController(Context context, DownloadBatch batch, DownloadItem item, 
			DownloadTaskListener listener, DownloadParams params) {
		// Without an item or URL no request is built, so start() returns false and cancel() does
		// nothing.
		if (item == null || TextUtils.isEmpty(item.mDownloadUrl)) {
			return;
		}
		
		this.context = context.getApplicationContext();
		this.batch = batch;
		this.item = item;
		this.listener = listener;
		this.params = params;
		
		// getFilePath is save path plus save name, so "/dl/" and "a.zip" give "/dl/a.zip.temp";
		// reusing the same path lets a later start resume from the partial file.
		tempPath = item.getFilePath() + ".temp";
		request = new FileDownloadRequest(Method.GET, item.mDownloadUrl, tempPath, this, this);
		request.setShouldCache(false);
		
		//当文件过大时，处理相同url，不同分片的情况
		LargeFileLoader largeFileLoader = new LargeFileLoader();
		largeFileLoader.setup(context, batch, item, listener, params);
		setPieceListener(largeFileLoader);
	}
	
	public void setPieceListener(DownloadSource pieceListener){
		request.setPieceListener(pieceListener);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// Any Volley failure is reported as error code 3, whatever its cause.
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
	public void onProgress(int progress, int total) {
		//进度异常时，直接return
		if(progress > total){
			return;
		}
		
		if (listener != null) {
			// Progress is stored on the item only when a listener exists, because the manager
			// reads it back when summing the batch.
			item.updateProgress(total, progress);
			listener.onDownloadProgress(batch, item, params);
		}
	}
	
	@Override
	public void onResponse(Object data) {
		if (data == null || !(data instanceof File)) {
			return;
		}

		if (listener != null) {
			// State 4 is set before the move; if the moved file is missing or empty, the state
			// goes back to 2 and error 4 is reported.
			item.mDownloadState = 4;
			File file = FileUtil.moveFile((File) data, item.mSavePath, item.mSaveName);
			if (file != null && file.length() > 0) {
				// Progress is zeroed before completion is reported, so getTotalSize falls back to
				// the default size afterwards.
				item.reset();
				listener.onDownloadComplete(batch, item, params);
			}else{
				item.mDownloadState = 2;
				listener.onDownloadError(batch, item, 4, params);
			}
		}
	}
	
	/**
	 * 取消当前下载
	 */
	public void cancel() {
		if (request != null) {
			request.cancel();
			// cancelAll(Object) also cancels any queued request whose tag equals this request.
			HttpRequest.getRequestQueue(context).cancelAll((Object) request);
		}
	}
	
	 /**
     * 开始从网络请求数据
     */
    public boolean start() {
    	if (request != null) {
    		if(resumeEnabled){
    			// Resuming only adds a Range header; bytes are appended only if the server answers
    			// 206.
    			resumeFromTempFile();
    		}
    		
    		if(listener != null) {
    			// State 1 is set only when a listener is present. It is set before the request is
    			// queued, so a quick answer's state (2 or 4) is not overwritten by it.
    			item.mDownloadState = 1;
    			listener.onDownloadStart(batch, item, params);
    		}
    		HttpRequest.getRequestQueue(context).add(request);
    		return true;
    	}
    	return false;
    }
    
    /************************************************************** 断点续传 **********************************************************/
    private void resumeFromTempFile(){
    	File tempFile = new File(tempPath);
    	// If the directory can't be made, no Range header is set and the request asks for the
    	// whole file.
    	if(!StorageDirs.makeDirs(tempFile.getParent())){
    		return;
    	}
    	if(tempFile.exists()){
    		long tempFileLength = tempFile.length();
    		// A temp file of 512 bytes or less is discarded and the range restarts at 0: 300 bytes
    		// gives "bytes=0-", while 10000 bytes gives "bytes=10000-".
    		if (tempFileLength <= 512) {
    			tempFile.delete(); //预处理临时文件
    			tempFileLength = 0;
    		}
    		setRangeHeader(tempFileLength);
    	}
    }

	private void setRangeHeader(long tempFileLength){
		Map<String,String> headerMap = new HashMap<String, String>();
		// Replaces the request's whole header map, so getHeaders sends only this header.
		headerMap.put("RANGE", "bytes=" + tempFileLength + "-");
		request.setHeaders(headerMap);
	}
}
