package com.iflytek.commonbizhelper.download.baseitem;

import com.iflytek.commonbizhelper.download.DownloadBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * A single file that is its own batch: download it with DownloadManager.startBatch(context, item, ...).
 */
public class DownloadItem extends com.iflytek.commonbizhelper.download.DownloadItem implements DownloadBatch {
	private final List<com.iflytek.commonbizhelper.download.DownloadItem> items = new ArrayList<>();
	private final String id;

	/**
	 * @param savePath directory ending with a separator
	 */
	public DownloadItem(String itemId, String downloadUrl, String saveName, String savePath) {
		super(itemId, downloadUrl, saveName, savePath);
		// the same fallback as the item's own id: no id means the URL
		id = itemId == null || itemId.length() == 0 ? downloadUrl : itemId;
		items.add(this);
	}

	public String getId() {
		return id;
	}

	@Override
	public List<com.iflytek.commonbizhelper.download.DownloadItem> getItems() {
		return items;
	}

	/** No cache copy: the file always comes from the network (or is already at its path). */
	@Override
	public String getCacheFileName() {
		return null;
	}

	/** Until the server tells the size, a default of 1 MB stands for it (the listeners divide by the total). */
	@Override
	public long getDefaultSize() {
		return 1024 * 1024;
	}
}
