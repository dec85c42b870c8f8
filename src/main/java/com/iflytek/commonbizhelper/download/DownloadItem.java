/*
 * Holds one download's URL, target, cache setting and progress. It also holds the state codes that
 * tasks, controllers and the manager share: 0 not started, 1 downloading, 2 error, 3 cancelled, 4
 * complete. Subclasses supply the cache file path and a default size, which is used while the real
 * size is unknown.
 */
package com.iflytek.commonbizhelper.download;

import com.iflytek.common.util.StringUtils;

import java.io.Serializable;

/**
 * 下载条目
 */
public abstract class DownloadItem implements Serializable {
	public int mDownloadState = 0;
	
	String mDownloadId;
	String mSaveName;
	String mDownloadUrl;
	String mSavePath;
	
	private boolean mUseCache = true;
	long mLoadedSize = 0;
	long mTotalSize = 0;  //默认值
	
	/**
	 * @param itemId 用于标识Item的ID，比如fileId
	 * @param downloadUrl 下载地址
	 * @param saveName 保存名字
	 * @param savePath 保存路径
	 */
	public DownloadItem(String itemId, String downloadUrl, String saveName, String savePath) {
		mDownloadUrl = downloadUrl;
		mDownloadId = itemId;
		mSaveName = saveName;
		mSavePath = savePath;
		
		// An empty ID or save name falls back to the URL.
		if (StringUtils.isEmpty(mDownloadId)) {
			mDownloadId = mDownloadUrl;
		}
		
		if (StringUtils.isEmpty(mSaveName)) {
			mSaveName = mDownloadUrl;
		}
	}
	
	
	/**
	 * 启用或禁用缓存
	 */
	public void setAllowUseCache(boolean allow) {
		mUseCache = allow;
	}
	
	/**
	 * 是否支持从缓存文件下载，优先从缓存文件目录拷贝，拷贝不成功才进行网络下载
	 */
	public boolean allowUseCache() {
		return mUseCache;
	}
	
	/**
	 * 获取下载的文件路径
	 */
	public String getFilePath() {
		// Plain concatenation with no separator, so mSavePath must end with one, e.g. "/dl/" +
		// "a.zip".
		return mSavePath + mSaveName;
	}
	
	/**
	 * 获取缓存文件路径
	 */
	public abstract String getCacheFileName(); 
	
	/**
	 * 获取当前下载的文件总大小
	 */
	public long getTotalSize() {
		// Zero or negative sizes, including those after reset(), fall back to getDefaultSize().
		if (mTotalSize <= 0) {
			return getDefaultSize();
		}
		return mTotalSize;
	}
	
	/**
	 * 获取当前已下载文件的大小
	 */
	public long getLoadedSize() {
		return mLoadedSize;
	}
	
	/**
	 * 获取当前下载文件大小,没有的话使用默认大小
	 */
	public abstract long getDefaultSize();
	
	/**
	 * Argument order is total first, then loaded.
	 */
	public void updateProgress(long total, long loaded) {
		mLoadedSize = loaded;
		mTotalSize = total;
	}
	
	public void reset() {
		mLoadedSize = 0;
		mTotalSize = 0;
	}
}
