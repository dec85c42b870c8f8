/*
 * Fetches one item's file on an executor thread, trying sources in a fixed order. It first checks
 * storage, then reuses a file already at the target path, then copies from the item's cache file
 * when allowed, and only then starts a network download through a DownloadController. Outcomes
 * found here go straight to the DownloadTaskListener, while network outcomes are reported by the
 * controller to the same listener. cancel() sets state 3, which both run() and the cache copy
 * poll.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.system.ExternalStorageUtil;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载任务
 */

class DownloadTask implements Runnable {

    private Context context;

    private DownloadItem item;
    private DownloadBatch batch;
    private DownloadTaskListener listener;
    private DownloadController controller;
    private DownloadParams params;
    
    public DownloadTask(Context context, DownloadBatch batch, DownloadItem item, 
    		DownloadTaskListener listener, DownloadParams params) {
        this.context = context;
        this.batch = batch;
        this.item = item;
        this.listener = listener;
        this.params = params;
    }

    /**
     * 依次检查存储、已存在的文件、缓存文件和网络，最后从网络下载
     */
    @Override
    public void run() {
    	// A task cancelled before the executor runs it exits without any callback.
    	if (item.mDownloadState == 3) {
    		return;
    	}
    	if (!StorageDirs.getInstance().isExternalStorageAvailable()) {
    		// Error codes used here: 0 and 1 for the two storage checks, 2 when a directory can't
    		// be made, 3 when no network is available.
    		reportError(item, 0);
    		return;
    	}
    	
    	if(!ExternalStorageUtil.isExternalStorageAvailable()){
    		reportError(item, 1);
        	return;
    	}
    	
    	if(!StorageDirs.makeDirs(item.mSavePath)){
    		reportError(item, 2);
        	return;
    	}
    	
    	File f = new File(item.mSavePath + item.mSaveName);
        // An existing file at the target is taken as the result: progress is reported as 100 of
        // 100, then completion, without any network access.
        if (f.exists() && f.isFile()) {
            reportProgress(100, 100);
            
            reportComplete(item, f);
            return;
        }
        
        if (item.allowUseCache()) {
        	String cacheFileName = item.getCacheFileName();
        	if (!TextUtils.isEmpty(cacheFileName)) {
        		File cacheFile = new File(cacheFileName);
        		if(cacheFile.exists() && cacheFile.isFile()) {
        			// A copy that fails or is cancelled returns false and falls through to the
        			// checks below.
        			if (copyFromCache(cacheFileName, item.mSavePath + item.mSaveName)) {
        				return;
        			}
        		}
        	}
        }
        
        // Needed because a copy cancelled midway returns false; without this check a cancelled
        // item would go on to a network download.
        if (item.mDownloadState == 3) {
        	return;
        }
        
        if (!NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
        	 reportError(item, 3);
        	 return;
        }
        
    	startNetworkDownload();
    }
    
    private void reportProgress(int progress, int total) {
    	if (item != null) {
        	item.updateProgress(total, progress);
    	}
    	
    	if (listener != null) {
			listener.onDownloadProgress(batch, item, params);
		}
    }
    
	/**
	 * 取消下载
	 * */
	void cancel() {
		// Set first so that run() and copyFromCache stop at their next check even when no
		// controller exists yet.
		item.mDownloadState = 3;
		if (controller != null) {
			controller.cancel();
		}
	}
    
    private void startNetworkDownload() {
        if (!StorageDirs.getInstance().ensureRingDir()) {
        	reportError(item, 2);
        	return;
        }
        
        // An earlier controller is cancelled before being replaced, so its request does not keep
        // running untracked.
        if (controller != null) {
            controller.cancel();
        }
        
        controller = new DownloadController(context, batch, item, listener, params);
        controller.start();
    }
    
	private void reportComplete(DownloadItem downItem, File downFile) {
		downItem.mDownloadState = 4;
		if (listener != null) {
			listener.onDownloadComplete(batch, downItem, params);
		}
	}

	private void reportError(DownloadItem downItem, int errCode) {
		if (listener != null) {
			listener.onDownloadError(batch, downItem, errCode, params);
		}
	}
	
	/**
     * 从缓存文件中复制结果，在当前线程中执行
     */
    private boolean copyFromCache(String inFileName, String outFileName) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File outFile = new File(outFileName);
        // If an old target file can't be deleted, the copy goes on only when
        // StorageDirs.ensureRingDir succeeds; the output stream then truncates the file.
        if (outFile.exists() && !outFile.delete()) {
        	if(!StorageDirs.getInstance().ensureRingDir()) {
        		return false;
        	}
        }
        try {
            fis = new FileInputStream(inFileName);
            fos = new FileOutputStream(outFileName);
            int size = fis.available();

            byte[] buf = new byte[4096];
            int len = 0;
            boolean notified = false;
            long lastNotifyTime = 0;

            int fulfilled = 0;
            while ((len = fis.read(buf)) > 0) {
                // On cancellation the partial copy is deleted and false is returned, so run()
                // stops at its second state check.
                if (item.mDownloadState == 3) {
                    fis.close();
                    fos.close();
                    outFile.delete();
                    return false;
                }
                // The start callback goes out on the first chunk read, so an empty cache file
                // completes without a start.
                if (!notified) {
                	if (listener != null) {
                		listener.onDownloadStart(batch, item, params);
                	}
                    notified = true;
                    lastNotifyTime = System.currentTimeMillis();
                }

                fulfilled += len;
                fos.write(buf, 0, len);

                // Progress is sent at most about every 300 ms, so a copy that ends within 200 ms
                // sends none before completion.
                if (System.currentTimeMillis() - lastNotifyTime > 300L) {
                    lastNotifyTime = System.currentTimeMillis();
                    reportProgress(fulfilled, size);
                }
            }
            fis.close();
            fos.close();
           reportComplete(item, outFile);
           return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.close(fis);
            FileUtil.close(fos);
        }

        return false;
    }
}
