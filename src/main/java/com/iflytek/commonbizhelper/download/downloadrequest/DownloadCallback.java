package com.iflytek.commonbizhelper.download.downloadrequest;

/**
 * Result side of a file download request: progress while the body is written, then the saved
 * file or an error code.
 */
public interface DownloadCallback<T> {
	void onProgress(int progress, int total);

	void onResponse(Object data);

	void onError(int errCode);
}
