/*
 * Supplies the items DownloadManager downloads and tracks together as one batch.
 */
package com.iflytek.commonbizhelper.download;

import java.util.List;

/**
 * 下载文件批次信息
 */
public interface DownloadBatch {
	  List<DownloadItem> getItems();
}
