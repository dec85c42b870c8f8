/*
 * Persists collected analytics records in the app's private storage and decides when to trigger an
 * upload. Boot, close, event and error records are each appended as a comma-prefixed JSON object
 * to their own file, which EntityJson later reads back as arrays. Events and errors also take the
 * next value of the shared CollectorConfig.configVersion counter, which is then saved to the state
 * preferences. Timed events that are still open are kept in a separate temp file: saveTempEvents
 * overwrites it and mergeUnfinishedEvents folds it into the event cache.
 */
package com.iflytek.idata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.iflytek.idata.entity.CacheItem;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.entity.LogEntity;
import com.iflytek.idata.entity.SessionInfo;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.task.SendTask;
import com.iflytek.idata.util.DeviceUtil;
import com.iflytek.idata.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 存储类
 */
public class CollectorStore
{
	/**
	 * 存储配置信息
	 */
	private static final String SYSTEM_CONFIG_NAME = "iFlyCollectorSystemConfig";
	private static final String ONLINE_CONFIG_NAME = "iFlyCollectorOnlineConfig";
	private static final String STATE_KEY_NAME = "iFlyCollectorState";

	// 上一次发送任务执行时间
	private static final String TASK_LAST_TIME = "last_send_time";
	/**
	 * Key under which the last counter value handed out by addEvent or addError is saved.
	 */
	private static final String EVENT_INDEX = "current_index";

	// 缓存
	private static final String BOOT_CACHE_NAME = "iFlyCollectorBootCache";
	/**
	 * Each cache file holds records as ",{...},{...}"; the leading comma is stripped when the file
	 * is read back as a JSON array.
	 */
	private static final String EVENT_CACHE_NAME = "iFlyCollectorEventCache";
	private static final String ERROR_CACHE_NAME = "iFlyCollectorErrorCache";
	private static final String CLOSE_CACHE_NAME = "iFlyCollectorCloseCache";

	// 未结束事件的临时缓存
	private static final String TEMP_EVENT_CACHE_NAME = "iFlyCollectorTempEventCache";

	/**
	 * Holds last_send_time and current_index; MODE_PRIVATE keeps the file readable only by this
	 * app.
	 */
	public static SharedPreferences getStatePrefs(Context ctx)
	{
		return ctx.getSharedPreferences(STATE_KEY_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取文件大小
	 *
	 * @param ctx  上下文
	 * @param name 文件名
	 * @return 文件大小
	 */
	public static long getFileSize(Context ctx, String name)
	{
		// Resolves against getFilesDir(), the same directory that openFileInput, deleteFile and
		// writeToFile use; a missing file counts as 0 bytes.
		File dir = ctx.getFilesDir();
		File target = new File(dir, name);
		if (!target.exists())
		{
			return 0;
		}
		return target.length();
	}

	/**
	 * 读取缓存内容
	 *
	 * @param ctx  上下文
	 * @param name 文件名称
	 * @return 文件内容
	 */
	public static String readFile(Context ctx, String name)
	{
		// Stays null when the file does not exist or reading fails; an existing empty file gives
		// an empty string.
		String result = null;
		FileInputStream ins = null;
		InputStreamReader insReader = null;
		StringWriter swriter = null;
		try
		{
			ins = ctx.openFileInput(name);
			// Decodes with the platform default charset, matching the FileWriter used in
			// writeFileContent.
			insReader = new InputStreamReader(ins);
			char[] buf = new char[1024];
			int nRead = 0;
			swriter = new StringWriter();
			while (-1 != (nRead = insReader.read(buf)))
			{
				swriter.write(buf, 0, nRead);
			}
			result = swriter.toString();
		}
		catch (FileNotFoundException e)
		{
			// 不用打印异常
		}
		catch (Throwable e)
		{
			Logger.error("Collector", "read from local file error. ", e);
		}
		finally
		{
			// Runs on success and on failure alike, so a failed read does not leave the file open.
			DeviceUtil.closeQuietly(ins);
			DeviceUtil.closeQuietly(insReader);
			DeviceUtil.closeQuietly(swriter);
		}
		return result;
	}

	/**
	 * 写文件方法
	 *
	 * @param ctx    上下文
	 * @param data   内容
	 * @param name   文件名称
	 * @param append 是否追加
	 */
	public static boolean writeToFile(Context ctx, String data, String name, boolean append)
	{
		// Null or empty data writes nothing, so no empty file is created. Returns false only when
		// the write failed.
		if (TextUtils.isEmpty(data))
		{
			return true;
		}
		try
		{
			File dir = ctx.getFilesDir();
			File target = new File(dir, name);
			// writeFileContent wraps an IOException in a RuntimeException, and the catch below
			// turns it into false; mergeUnfinishedEvents depends on that result.
			writeFileContent(target, data, append);
			Logger.debug("Collector", "write to file success");
			return true;
		}
		catch (Exception e)
		{
			Logger.warn("Collector", "write to file error.");
			return false;
		}
	}

	/**
	 * 删除缓存
	 *
	 * @param ctx  上下文
	 * @param name 名称
	 */
	public static void deleteCacheFile(Context ctx, String name)
	{
		if (!TextUtils.isEmpty(name))
		{
			// Context.deleteFile returns false for a missing file, so deleting an absent cache
			// does nothing.
			ctx.deleteFile(name);
		}
	}

	/**
	 * 给缓存中添加事件
	 *
	 * @param ctx   上下文
	 * @param event 事件
	 */
	public static void addEvent(Context ctx, EventEntity event)
	{
		// Pre-increment: with configVersion 7 the event gets index 8, and 8 is the value saved
		// below. Errors share this counter, so indexes across both caches form one sequence.
		event.count = ++CollectorConfig.configVersion;
		JSONObject json = EntityJson.eventToJson(event);
		Logger.verbose("Collector", "add event :" + json);
		if (null != json)
		{
			// The leading comma is the record separator that EntityJson.readCacheArray expects. A
			// null JSON skips the write, but the counter value is still used up and saved.
			writeToFile(ctx, "," + json.toString(), EVENT_CACHE_NAME, true);
		}
		// 保存事件索引
		SharedPreferences.Editor editor = CollectorStore.getStatePrefs(ctx).edit();
		editor.putInt(EVENT_INDEX, CollectorConfig.configVersion);
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
		// 发送
		if (needSend(ctx, event))
		{
			// Calls run() directly rather than starting a thread.
			new SendTask(ctx).run();
		}
	}

	/**
	 * Returns true at the first rule that matches, checked in this order: the send interval has
	 * elapsed, a user_login event of type account, an id in the whitelist, or the event cache
	 * reaching maxEventBytes.
	 */
	private static boolean needSend(Context ctx, EventEntity event)
	{
		// 时间间隔配置
		if (CollectorConfig.sendIntervalMillis > 0)
		{
			SharedPreferences sharedPrefs = CollectorStore.getStatePrefs(ctx);
			// Defaults to 0 when no send time is stored, so with a positive interval the first
			// check always passes. For example, an interval of 60000 ms with the last send 100000
			// ms ago gives true.
			long lastSendTime = sharedPrefs.getLong(TASK_LAST_TIME, 0);
			if (System.currentTimeMillis() - lastSendTime > CollectorConfig.sendIntervalMillis)
			{
				return true;
			}
		}

		// 用户登录需要立即发送
		String type = event.eventType;
		if ("user_login".equals(event.eventId) && "account".equals(type))
		{
			return true;
		}

		// 白名单
		if (null != CollectorConfig.whiteList && !CollectorConfig.whiteList.isEmpty())
		{
			List<String> idList = CollectorConfig.whiteList;
			for (String str : idList)
			{
				if (event.eventId.equals(str))
				{
					return true;
				}
			}
		}

		// 缓存大小配置
		if (CollectorStore.getFileSize(ctx, CollectorStore.getEventCacheName()) >= CollectorConfig.maxEventBytes)
		{
			// The size is read after this event was appended, so it counts the new event; a
			// maxEventBytes of 0 or less makes this rule always true.
			return true;
		}
		return false;
	}

	/**
	 * 给缓存中添加启动信息
	 *
	 * @param ctx  上下文
	 * @param info 启动信息
	 */
	public static void addBoot(Context ctx, CacheItem info)
	{
		// Boot and close records take no counter value and never trigger a send here.
		JSONObject json = EntityJson.bootToJson(info);
		Logger.verbose("Collector", "add boot :" + json);
		if (null != json)
		{
			writeToFile(ctx, "," + json.toString(), BOOT_CACHE_NAME, true);
		}
	}

	/**
	 * 给缓存中添加退出信息
	 *
	 * @param ctx 上下文
	 * @param end 退出信息
	 */
	public static void addClose(Context ctx, SessionInfo end)
	{
		JSONObject json = EntityJson.closeToJson(end);
		Logger.verbose("Collector", "add close :" + json);
		if (null != json)
		{
			writeToFile(ctx, "," + json.toString(), CLOSE_CACHE_NAME, true);
		}
	}

	/**
	 * 给缓存中添加错误信息
	 *
	 * @param ctx       上下文
	 * @param log       错误信息
	 */
	public static void addError(Context ctx, LogEntity log)
	{
		// Fills the entity from config, DeviceUtil and the OS release before serializing.
		// errorToJson writes these fields under keys such as app_ver_code, process and a nested
		// status object, so each field set here must stay paired with its key there.
		log.appId = CollectorConfig.appId;
		log.timestamp = System.currentTimeMillis();
		log.appVersion = DeviceUtil.getAppVersionName(ctx);
		log.networkType = DeviceUtil.getAppVersionCode(ctx);
		log.osVersion = DeviceUtil.getRamInfo(ctx);
		log.deviceModel = DeviceUtil.getRomInfo(ctx);
		log.uploaded = DeviceUtil.getForegroundState(ctx);
		log.channel = DeviceUtil.getNetworkType(ctx);
		log.deviceBrand = Build.VERSION.RELEASE;
		log.extra = DeviceUtil.getProcessName(ctx);

		// 开关打开且已设置用户ID时填入
		if (CollectorConfig.userBound && !TextUtils.isEmpty(CollectorConfig.userId))
		{
			log.deviceId = CollectorConfig.userId;
		}

		// Takes the next value of the counter shared with addEvent and saves it under
		// current_index. It never calls needSend, so an error by itself does not start a send.
		log.level = ++CollectorConfig.configVersion;
		JSONObject json = EntityJson.errorToJson(log);
		Logger.verbose("Collector", "add error :" + json);
		if (null != json)
		{
			writeToFile(ctx, "," + json.toString(), ERROR_CACHE_NAME, true);
		}
		SharedPreferences.Editor editor = CollectorStore.getStatePrefs(ctx).edit();
		editor.putInt(EVENT_INDEX, CollectorConfig.configVersion);
		editor.apply();
	}

	public static SharedPreferences getOnlineConfigPrefs(Context ctx)
	{
		return ctx.getSharedPreferences(ONLINE_CONFIG_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 清空所有缓存
	 *
	 * @param ctx 上下文
	 */
	public static void clearCaches(Context ctx)
	{
		// The temp event cache is not deleted here, so unfinished events survive a clear and can
		// still be merged later.
		deleteCacheFile(ctx, getBootCacheName());
		deleteCacheFile(ctx, getEventCacheName());
		deleteCacheFile(ctx, getErrorCacheName());
		deleteCacheFile(ctx, getCloseCacheName());
	}

	private static void writeFileContent(File target, String content, boolean append)
	{
		FileWriter fileWriter = null;
		try
		{
			File parent = target.getParentFile();
			if (!parent.exists())
			{
				parent.mkdirs();
			}
			// With append false the file is truncated first, which lets saveTempEvents replace the
			// previous snapshot.
			fileWriter = new FileWriter(target, append);
			fileWriter.write(content);
			fileWriter.flush();
		}
		catch (IOException e)
		{
			// The failure is rethrown unchecked so that callers can tell it happened.
			throw new RuntimeException(e);
		}
		finally
		{
			DeviceUtil.closeQuietly(fileWriter);
		}
	}

	public static SharedPreferences getSystemConfigPrefs(Context ctx)
	{
		return ctx.getSharedPreferences(SYSTEM_CONFIG_NAME, Context.MODE_PRIVATE);
	}

	public static void saveTempEvents(Context ctx, Map<String, EventEntity> pendingEvents)
	{
		// An empty map means no timed event is still open, so the snapshot is removed instead of
		// being written as an empty file.
		if (null == pendingEvents || pendingEvents.isEmpty())
		{
			Logger.debug("Collector", "temp event map is empty, delete cache");
			deleteCacheFile(ctx, getTempEventCacheName());
			return;
		}
		// Built in the same comma-prefixed form as the event cache, for example ",{...},{...}" for
		// two events, so mergeUnfinishedEvents can append it unchanged.
		StringBuilder jsonArray = new StringBuilder();
		for (Map.Entry<String, EventEntity> entry : pendingEvents.entrySet())
		{
			EventEntity entity = entry.getValue();
			JSONObject event = EntityJson.eventToJson(entity);
			if (null != event)
			{
				jsonArray.append(",").append(event.toString());
			}
		}
		if (jsonArray.length() > 0)
		{
			// Overwrites rather than appends: the file is a snapshot of the current map, not a
			// log.
			writeToFile(ctx, jsonArray.toString(), getTempEventCacheName(), false);
		}
	}

	public static void mergeUnfinishedEvents(Context ctx)
	{
		// readFile returns null when no temp file exists, which skips the merge.
		String jsonStr = readFile(ctx, getTempEventCacheName());
		if (!TextUtils.isEmpty(jsonStr))
		{
			Logger.debug("Collector", "merge unfinished events of last session " + jsonStr);
			// The temp content already starts with a comma, so it can be appended to the event
			// cache as is.
			// Deleted after the merge so the same events are not merged again on a later call, and
			// kept when the merge failed.
			if (writeToFile(ctx, jsonStr, getEventCacheName(), true))
			{
				deleteCacheFile(ctx, getTempEventCacheName());
			}
		}
	}

	public static String getEventCacheName()
	{
		return EVENT_CACHE_NAME;
	}

	public static String getBootCacheName()
	{
		return BOOT_CACHE_NAME;
	}

	public static String getCloseCacheName()
	{
		return CLOSE_CACHE_NAME;
	}

	public static String getErrorCacheName()
	{
		return ERROR_CACHE_NAME;
	}

	/**
	 * Private, unlike the other cache names, so the temp cache is reached only through
	 * saveTempEvents and mergeUnfinishedEvents.
	 */
	private static String getTempEventCacheName()
	{
		return TEMP_EVENT_CACHE_NAME;
	}
}
