/*
 * Per-item callbacks, with integer error codes, that DownloadTask, DownloadController and
 * LargeFileLoader send; DownloadManager implements them and turns them into batch events.
 */
package com.iflytek.commonbizhelper.download;

/**
 * 下载任务类中的几个回调
 */
interface DownloadTaskListener {
	  void onDownloadStart(DownloadBatch batch, DownloadItem item, DownloadParams params);
	  void onDownloadProgress(DownloadBatch batch, DownloadItem item, DownloadParams params);	  
	  void onDownloadComplete(DownloadBatch batch, DownloadItem item, DownloadParams params);
	  void onDownloadError(DownloadBatch batch, DownloadItem item, int errCode, DownloadParams params);
}
