package com.iflytek.commonbizhelper.download.downloadrequest;

/**
 * Takes over a download that the server refused whole (413): the file is then fetched by ranges.
 */
public interface DownloadSource {
	void setSource(String url, String filePath, long totalSize);
}
