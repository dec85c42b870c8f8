package com.iflytek.commonbizhelper.download.baseitem;

/**
 * A batch of one file (the name the upgrade download uses for a single-file DownloadItem).
 */
public class BaseDownloadBatch extends DownloadItem {
	public BaseDownloadBatch(String itemId, String downloadUrl, String saveName, String savePath) {
		super(itemId, downloadUrl, saveName, savePath);
	}
}
