/*
 * Batch-level callbacks from DownloadManager: onStart for each item that starts, summed progress,
 * the first error before the batch is cancelled, and completion once.
 */
package com.iflytek.commonbizhelper.download;

/**
 * 下载整个批次回调
 */
public interface DownloadListener {
	public void onStart(DownloadBatch batch, DownloadParams param);//开始下载
	public void onProgress(DownloadBatch batch, long loaded, long total, DownloadParams param);//下载进度回调
	public void onError(DownloadBatch batch, int errorCode, DownloadParams param);//下载出错回调
	public void onComplete(DownloadBatch batch, DownloadParams param);//下载完成回调 
}
