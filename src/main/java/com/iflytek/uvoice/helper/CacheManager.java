/*
 * Static facade over a FileCache named after the app package. init must run first: it creates the
 * singleton, borrows CacheForEverHelper's executor and wipes the cache. Writes are queued on that
 * executor as CacheWriteTask objects, while reads go straight to FileCache.get. The typed save/get
 * pairs build keys as a prefix plus an id, e.g. dubbingId "42" gives "speakerworks_42".
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.musicplayer.LrcItem;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.http.result.TextTemplatesRequestResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class CacheManager {
	private static CacheManager instance;
	private final FileCache cache;
	/**
	 * Borrowed from CacheForEverHelper in init rather than created here.
	 */
	private ExecutorService executor;
	/**
	 * 
	 * 获取单例，未初始化时抛出异常
	 * 
	 */
	private static final CacheManager getInstance() {
		// put and get catch this exception and return false or null, so calls made before init
		// fail quietly apart from a stack trace.
		if (instance == null)
			throw new NullPointerException("还没有调用初始化函数");
		return instance;
	}

	/**
	 * 初始化缓存管理器
	 * @param context
	 */
	public static final void init(Context context){
		if (instance == null){
			CacheForEverHelper.init(context);
			instance = new CacheManager(context);
			instance.executor = CacheForEverHelper.getInstance().executor;
		}
		// Runs on every init call, even when the instance already exists, so each init empties the
		// cache.
		clear();
	}
	/**
	 * 
	 * 清除缓存
	 * 
	 */
	public static final void clear() {
		if (instance != null)
			instance.cache.clear();
	}

	/**
	 * 
	 * 构造函数，用来初始化缓存器
	 * 
	 */
	private CacheManager(Context context) {
		cache = FileCache.create(context, context.getPackageName());
	}

	/**
	 * 
	 * 获取缓存对象
	 * 
	 */
	public FileCache getCache() {
		return cache;
	}

	/**
	 * 
	 * 保存缓存
	 * 
	 */
	public static final boolean put(String key, Serializable value) {
		// The -1 timeout is passed unchanged to CacheWriteTask.
		return put(key, value, -1);
	}

	/**
	 * 
	 * 在后台线程中保存缓存
	 * 
	 */
	public static final boolean put(String key, Serializable value, int timeout) {
		CacheManager manager = null;
		try {
			manager = CacheManager.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		if (manager == null)
			return false;

		FileCache cache = manager.getCache();
		if (cache == null)
			return false;
		// true only means the write task was handed to the executor, not that it has reached the
		// file cache.
		CacheWriteTask task = new CacheWriteTask(key, value, timeout, cache);
		manager.executor.execute(task);
		return true;
	}

	/**
	 * 
	 * 获取缓存
	 * 
	 */
	public static final Object get(String key) {
		CacheManager manager = null;
		try {
			manager = CacheManager.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (manager == null)
			return null;

		FileCache cache = manager.getCache();
		if (cache == null)
			return null;
		return cache.get(key);
	}

	/**
	 * 
	 * 保存主播作品缓存
	 * 
	 */
	public static void saveSpeakerWorks(SpeakerWorksQryResult result,
			String dubbingId) {
		if (result == null)
			return;
		// A null dubbingId is formatted as the text "null", giving the key "speakerworks_null".
		put(String.format("speakerworks_%s", dubbingId), result);
	}

	/**
	 * 获取主播作品缓存
	 */
	public static SpeakerWorksQryResult getSpeakerWorks(String dubbingId) {
		Object object_result = get(String.format("speakerworks_%s", dubbingId));
		// The instanceof test turns a value of another type stored under the same key into null.
		if (object_result != null && object_result instanceof SpeakerWorksQryResult) {
			return (SpeakerWorksQryResult) object_result;
		}
		return null;
	}

	/**
	 * 保存生成歌词缓存
	 */
	public static void saveLrc(ArrayList<LrcItem> list, String dubbingId) {
		if (list == null)
			return;
		put(String.format("createlrc_%s", dubbingId), list);
	}

	/**
	 * 获取生成歌词缓存
	 */
	public static ArrayList<LrcItem> getLrc(String dubbingId) {
		Object object_result = get(String.format("createlrc_%s", dubbingId));
		return object_result != null ? (ArrayList<LrcItem>) object_result : null;
	}

	/**
	 * 获取标签缓存
	 */
	public static TagsRequestResult getTags(String category) {
		Object object_result = get(String.format("tags_list_%s", category));
		if (object_result != null && object_result instanceof TagsRequestResult) {
			return (TagsRequestResult) object_result;
		} else {
			return null;
		}
	}

	/**
	 * 保存标签缓存
	 */
	public static void saveTags(TagsRequestResult result, String category) {
		// A null result is dropped, so any value already cached for the category is kept.
		if (result == null)
			return;
		put(String.format("tags_list_%s", category), result);
	}

	/**
	 * 获取范文缓存
	 */
	public static TextTemplatesRequestResult getTextTemplates(String category) {
		Object object_result = get(String.format("text_sample_result_%s", category));
		if (object_result != null && object_result instanceof TextTemplatesRequestResult) {
			return (TextTemplatesRequestResult) object_result;
		} else {
			return null;
		}
	}

	public static void saveTextTemplates(TextTemplatesRequestResult result, String category) {
		if (result == null)
			return;
		put(String.format("text_sample_result_%s", category), result);
	}
}
