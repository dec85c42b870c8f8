/*
 * Tracks timed events between their begin and end calls in one static map keyed by event id.
 * endEvent stamps the stored entity, appends it through CollectorStore.addEvent, removes it and
 * rewrites the temp cache with the events still open. flushPendingEvents stamps and snapshots
 * every open event without removing any.
 */
package com.iflytek.idata;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 记录模板事件时间间隔的辅助类
 */
public class EventTimer
{
	private static Map<String, EventEntity> pendingEvents = new HashMap<>();

	/**
	 * 开始一次模板事件
	 *
	 * @param event 事件
	 */
	public static void beginEvent(EventEntity event)
	{
		// The check runs before the put, so up to 101 entries fit; a repeated id replaces the
		// stored event.
		if (pendingEvents.size() > 100)
		{
			Logger.warn("Collector", "too many template events,please call onEventEnd to decrease first!");
			return;
		}
		pendingEvents.put(event.eventId, event);
	}

	/**
	 * 结束一次模板事件
	 *
	 * @param event 事件
	 */
	public static void endEvent(Context ctx, EventEntity event)
	{
		if (pendingEvents.containsKey(event.eventId))
		{
			// The stored entity is the one used, not the argument, so only the passed event's id
			// matters.
			EventEntity entity = pendingEvents.get(event.eventId);
			fillEventDuration(SystemClock.elapsedRealtime(), entity);
			CollectorStore.addEvent(ctx, entity);
			pendingEvents.remove(event.eventId);
			CollectorStore.saveTempEvents(ctx, pendingEvents);
		}
		else
		{
			// 提示事件不存在
			Logger.debug("Collector", "Call onEventEnd before onEventBegin");
		}
	}

	private static void fillEventDuration(long endTime, EventEntity entity)
	{
		// Duration is the given time minus entity.endTime, so for example 5000 minus 2000 gives
		// 3000.
		entity.duration = endTime - entity.endTime;
		entity.name = CollectorConfig.appId;
		// 开关打开且已设置用户ID时填入
		if (CollectorConfig.userBound && !TextUtils.isEmpty(CollectorConfig.userId))
		{
			entity.sessionId = CollectorConfig.userId;
		}
	}

	public static void flushPendingEvents(Context ctx)
	{
		Set<Map.Entry<String, EventEntity>> entries = pendingEvents.entrySet();
		final long now = SystemClock.elapsedRealtime();
		for (Map.Entry<String, EventEntity> entry : entries)
		{
			EventEntity entity = entry.getValue();
			fillEventDuration(now, entity);
		}
		CollectorStore.saveTempEvents(ctx, pendingEvents);
	}
}
