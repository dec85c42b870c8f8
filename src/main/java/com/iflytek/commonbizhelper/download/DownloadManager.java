/*
 * Runs batches of downloads on a shared executor and turns per-item callbacks into batch-level
 * DownloadListener calls. startBatch records the batch's items, its tasks and a weak listener
 * reference in three maps keyed by the batch. It then queues one DownloadTask per item, and each
 * task reports back through the DownloadTaskListener methods here. Progress is summed over the
 * batch's items, and the first error cancels every task of the batch. Completion is reported once
 * no item is in state 0 or 1; completion, error and cancellation all remove the batch from the
 * three maps.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.util.Log;

import com.iflytek.commonbizhelper.download.executor.BoundedExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 下载管理类，下载任务交给下载池执行
 */
public class DownloadManager implements DownloadTaskListener {
	
	/** 下载池 */
    private Executor executor;
    
    private HashMap<DownloadBatch, List<DownloadItem>> downloadItems;//每组下载文件
    private HashMap<DownloadBatch, List<DownloadTask>> tasksByBatch; //每组下载任务
    /**
     * Held weakly, so if the caller drops its listener the batch still runs but its callbacks are
     * skipped.
     */
    private HashMap<DownloadBatch, WeakReference<DownloadListener>> listenersByBatch;//每组监听器

    /** 实例化对象 */
    private static DownloadManager instance = null;
    
    private DownloadManager() {
        executor = new BoundedExecutor(3, true);
        downloadItems = new HashMap<DownloadBatch, List<DownloadItem>>();
        tasksByBatch = new HashMap<DownloadBatch, List<DownloadTask>>();
        listenersByBatch = new HashMap<DownloadBatch, WeakReference<DownloadListener>>();
        
        if (executor == null ) {
        	Log.e("downloader", "ComDownloadManager: reinit executor...");
        	executor = new BoundedExecutor(3, true);
        }
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }
 
    /**
     * 开启下载一组任务，每个任务下载完都会收到回调，当最后一个完成或出错的时候会调用DownloadListener的回调
     * params 可以传入当前下载的一些标识。这些标识可以通过{#see DownloadListener 的方法}获得
     * params 可以为null
     */
    public void startBatch(Context context, DownloadBatch downloadBatch, DownloadListener listener, DownloadParams params) {
    	List<DownloadItem> items = downloadBatch.getItems();
    	// A batch with no items is not registered, so no callback of any kind is sent for it.
    	if (items == null || items.isEmpty()) {
    		return;
    	}
    	
    	List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    	DownloadTask task = null;
        // Registered before the tasks run, so their first callbacks find the batch.
        tasksByBatch.put(downloadBatch, tasks);
        downloadItems.put(downloadBatch, items);
        listenersByBatch.put(downloadBatch, new WeakReference<DownloadListener>(listener));
        for (DownloadItem item : items) {
            task = new DownloadTask(context, downloadBatch, item, this, params);
            tasks.add(task);
            // The executor decides when each task runs; the task itself checks for cancellation
            // before doing any work.
            executor.execute(task);
        }
    }

    /**
     * 取消当前批次下载
     */
    public void cancelBatch(DownloadBatch batch) {
    	List<DownloadTask> tasks = tasksByBatch.get(batch);
    	if (tasks != null && !tasks.isEmpty()) {
    		for (DownloadTask task : tasks) {
    			// Each task is marked state 3 and its network request, if any, is cancelled; tasks
    			// still waiting in the executor return as soon as they run.
    			task.cancel();
    		}
    	}
    	
        // Once these entries are removed, later callbacks for this batch find no listener and no
        // items, so they are dropped.
        tasksByBatch.remove(batch);
        downloadItems.remove(batch);
        listenersByBatch.remove(batch);
    }
    
    @Override
    public void onDownloadStart(DownloadBatch downloadBatch, DownloadItem downloadItem, DownloadParams params) {
	     // Callbacks arrive from task and request threads, so each one locks on the manager while
	     // reading the maps.
	     synchronized (this) {
			WeakReference<DownloadListener> ref = listenersByBatch.get(downloadBatch);
			if (ref != null) {
				DownloadListener listener = ref.get();
				if (listener != null) {
					listener.onStart(downloadBatch, params);
				}
			}
			
	    	// A start also sends a progress update, so the listener gets the batch totals right
	    	// away.
	    	reportProgress(downloadBatch, params);
    	}
    }
    
    @Override
    public void onDownloadProgress(DownloadBatch downloadBatch, DownloadItem downloadItem, DownloadParams params) {
    	synchronized (this) {
	    	reportProgress(downloadBatch, params);
    	}
    }

    @Override
    public void onDownloadComplete(DownloadBatch downloadBatch, DownloadItem downloadItem, DownloadParams params) {
    	synchronized (this) {
            // One item's completion reaches the listener only when every item of the batch has
            // left states 0 and 1.
            boolean finished = isFinished(downloadBatch);
            if (finished) {
            	WeakReference<DownloadListener> ref = listenersByBatch.get(downloadBatch);
                if (ref != null) {
                	DownloadListener listener = ref.get();
                	if (listener != null) {
                		listener.onComplete(downloadBatch, params);
                	}
                }
                tasksByBatch.remove(downloadBatch);
                downloadItems.remove(downloadBatch);
                listenersByBatch.remove(downloadBatch);
    		} 
    	}
    }

    @Override
    /**
     * 任何一个下载出错，整组下载将会被取消
     */
	public void onDownloadError(DownloadBatch downloadBatch, DownloadItem downloadItem, int errCode, DownloadParams params) {
    	synchronized (this) {
        WeakReference<DownloadListener> ref = listenersByBatch.get(downloadBatch);
        if (ref != null) {
        	DownloadListener listener = ref.get();
        	if (listener != null) {
        		listener.onError(downloadBatch, errCode, params);
        	}
        }
       
        // Cancelling here marks the other tasks state 3 and removes the batch, so their later
        // errors or completions are not reported.
        cancelBatch(downloadBatch);
    	}
    }
   
    private boolean isFinished(DownloadBatch downloadBatch) {
    	List<DownloadItem> items = downloadItems.get(downloadBatch);
        // An unknown or already removed batch counts as finished.
        if (items == null || items.isEmpty()) {
        	return true;
        }
        
        for (DownloadItem i: items) {
        	// 1: 正在下载, 0: 尚未开始
        	if (i.mDownloadState == 1 
        			|| i.mDownloadState == 0) {
        		return false;
        	}
        }
        return true;
    }
    
    private void reportProgress(DownloadBatch downloadBatch, DownloadParams params) {
    	List<DownloadItem> items = downloadItems.get(downloadBatch);
        if (items == null || items.isEmpty()) {
        	return;
        }
        	
        long totalSize = 0;
        long loadedSize = 0;
        long preLoad = 0;
        for (DownloadItem item : items) {
        	//当总大小获取失败时，缓存前一次的值
        	if (item.getTotalSize() != item.getDefaultSize() || preLoad == 0) {
        		preLoad = item.getTotalSize();
        	}
        	
        	totalSize += preLoad;
        	// The loaded sum always uses each item's own value.
        	loadedSize += item.getLoadedSize();
        	
        	preLoad = item.getTotalSize();
		}
        
        WeakReference<DownloadListener> ref = listenersByBatch.get(downloadBatch);
        if (ref != null) {
        	DownloadListener listener = ref.get();
        	if (listener != null) {
        		listener.onProgress(downloadBatch, loadedSize, totalSize, params);
        	}
        }
    }
    
    /**
     * 判断当前下载管理是否还有任务在下载
     */
    public boolean hasActiveBatches() {
    	// True while any batch is registered; entries go away on completion, on error or through
    	// cancelBatch.
    	return tasksByBatch != null && !tasksByBatch.isEmpty();
    }
}
