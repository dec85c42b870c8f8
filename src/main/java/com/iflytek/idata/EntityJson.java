/*
 * Converts the collector's entities into the compact JSON records stored in the cache files, and
 * reads those files back as one upload package. Each *ToJson method maps fields to short keys and
 * returns null on a JSONException, which CollectorStore treats as nothing to write.
 * buildCachePackage undoes the comma-prefixed storage format through readCacheArray. parseParams
 * and parseRealTimeEventIds parse configuration strings into a map and a list.
 */
package com.iflytek.idata;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.idata.entity.CacheItem;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.entity.LogEntity;
import com.iflytek.idata.entity.SessionInfo;
import com.iflytek.idata.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON转换类
 */
public class EntityJson
{
	/**
	 * 事件实体类转为JSON
	 *
	 * @param event 事件实体
	 * @return JSON
	 */
	public static JSONObject eventToJson(EventEntity event)
	{
		try
		{
			// Android's JSONObject.put removes the key when the value is null, so a null sid, id
			// or type is simply absent. Optional fields are also left out when empty, and dur
			// appears only when positive.
			JSONObject params = new JSONObject();
			params.put("sid", event.name);  // 当前应用的id
			params.put("id", event.eventId);// 事件标识
			params.put("ts", event.startTime);  // 上报的时间
			if (!TextUtils.isEmpty(event.category))
			{
				params.put("ext", event.category);
			}
			if (null != event.params)
			{
				// Each entry of event.params is copied into a nested udmap object; an empty map
				// still produces an empty udmap.
				JSONObject udayParams = new JSONObject();
				for (Map.Entry<String, String> entry : event.params.entrySet())
				{
					udayParams.put(entry.getKey(), entry.getValue());
				}
				params.put("udmap", udayParams);
			}
			params.put("type", event.eventType);
			if (!TextUtils.isEmpty(event.label))
			{
				params.put("mid", event.label);
			}
			if (!TextUtils.isEmpty(event.subLabel))
			{
				params.put("oid", event.subLabel);
			}
			if (!TextUtils.isEmpty(event.sessionId))
			{
				params.put("uid", event.sessionId);
			}
			if (event.duration > 0)
			{
				params.put("dur", event.duration);
			}
			// index carries the counter value that CollectorStore.addEvent stored in count.
			params.put("index", event.count);
			return params;
		}
		catch (JSONException e)
		{
			Logger.warn("Collector", "event format error");
			return null;
		}
	}

	/**
	 * 错误实体类转为JSON
	 *
	 * @param error 错误实体
	 * @return JSON
	 */
	public static JSONObject errorToJson(LogEntity error)
	{
		try
		{
			JSONObject params = new JSONObject();
			params.put("sid", error.appId);  // 当前应用的id
			params.put("ts", error.timestamp);  // 上报的时间
			params.put("msg", error.stackTrace);// 错误堆栈
			params.put("app_ver", error.appVersion);// 应用版本
			params.put("type", error.type);// 日志错误类型
			params.put("os_release", error.deviceBrand);// 操作系统release版本
			params.put("app_ver_code", error.networkType);// 应用版本CODE
			params.put("process", error.extra);// 进程名

			if (!TextUtils.isEmpty(error.deviceId)) params.put("uid", error.deviceId);
			if (!TextUtils.isEmpty(error.message)) params.put("label", error.message);
			params.put("index", error.level);

			// Device state goes into a nested status object holding ram, rom, foreground and
			// network.
			JSONObject devParams = new JSONObject();
			devParams.put("ram", error.osVersion);
			devParams.put("rom", error.deviceModel);
			devParams.put("foreground", error.uploaded);
			devParams.put("network", error.channel);

			params.put("status", devParams);
			return params;
		}
		catch (JSONException e)
		{
			Logger.warn("Collector", "convert error to Json error.");
			return null;
		}
	}

	/**
	 * Parses text like "a=1,b=2=3,=x,c" into {a=1, b=2=3}. Each comma-separated piece is split at
	 * its first '=', and pieces with no '=' or an empty key are dropped. Keys and values are not
	 * trimmed, a repeated key keeps its last value, and null input returns null after the caught
	 * exception.
	 */
	public static Map<String, String> parseParams(String jsonStr)
	{
		try
		{
			Map<String, String> map = new HashMap<>();
			String[] pairs = jsonStr.split(",");
			for (String pair : pairs)
			{
				int index = pair.indexOf("=");
				// Once '=' is found, index is always less than the length, so only index > 0 does
				// any filtering.
				if (index > 0 && index < pair.length())
				{
					String key = pair.substring(0, index);
					String value = pair.substring(index + 1);
					map.put(key, value);
				}
			}
			return map;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static JSONObject closeToJson(SessionInfo end)
	{
		try
		{
			// ts, dur and index take startMillis, endMillis and duration, in that order.
			JSONObject params = new JSONObject();
			params.put("sid", end.sessionId);
			params.put("ts", end.startMillis);
			params.put("dur", end.endMillis);
			params.put("index", end.duration);
			return params;
		}
		catch (JSONException e)
		{
			Logger.warn("Collector", "close entity format error");
			return null;
		}
	}

	public static JSONObject bootToJson(CacheItem info)
	{
		try
		{
			// key, timeMillis, value and tag go to sid, ts, lat and lng.
			JSONObject params = new JSONObject();
			params.put("sid", info.key);
			params.put("ts", info.timeMillis);
			params.put("lat", info.value);
			params.put("lng", info.tag);
			return params;
		}
		catch (JSONException e)
		{
			Logger.warn("Collector", "close entity format error");
			return null;
		}
	}

	/**
	 * Reads all four caches without deleting them. A missing or empty cache is left out, and the
	 * result is null when none has data.
	 */
	public static JSONObject buildCachePackage(Context ctx)
	{
		JSONObject json = new JSONObject();
		JSONArray boots = readCacheArray(ctx, CollectorStore.getBootCacheName());
		JSONArray events = readCacheArray(ctx, CollectorStore.getEventCacheName());
		JSONArray closes = readCacheArray(ctx, CollectorStore.getCloseCacheName());
		JSONArray errors = readCacheArray(ctx, CollectorStore.getErrorCacheName());

		try
		{
			if (null != boots)
			{
				json.put("boot", boots);
			}
			if (null != closes)
			{
				json.put("close", closes);
			}
			if (null != events)
			{
				json.put("event", events);
			}
			if (null != errors)
			{
				json.put("error", errors);
			}
		}
		catch (JSONException e)
		{
			Logger.warn("Collector", "package json error!");
			return null;
		}

		return json.length() == 0 ? null : json;
	}

	private static JSONArray readCacheArray(Context ctx, String name)
	{
		try
		{
			String cache = CollectorStore.readFile(ctx, name);
			// length > 1 rules out a missing, empty or lone-comma file. Otherwise the leading
			// comma is replaced by "[", so ",{a},{b}" becomes "[{a},{b}]".
			if (null != cache && cache.length() > 1)
			{
				String data = "[" + cache.substring(1) + "]";
				// A parse failure falls into the catch below and yields null, so a cache that does
				// not parse is left out of the package.
				return new JSONArray(data);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Expects a JSON array such as ["a","b"]. getString turns non-string elements into text, an
	 * empty array gives an empty list, and malformed input gives null.
	 */
	public static List<String> parseRealTimeEventIds(String jsonStr)
	{
		try
		{
			Logger.verbose("Collector", "real time conf is " + jsonStr);
			JSONArray array = new JSONArray(jsonStr);
			List<String> ids = new ArrayList<>();
			for (int i = 0, size = array.length(); i < size; i++)
			{
				ids.add(array.getString(i));
				Logger.debug("Collector", "add real time event id " + array.getString(i));
			}
			return ids;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
