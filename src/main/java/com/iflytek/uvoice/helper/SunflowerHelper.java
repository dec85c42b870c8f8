/*
 * Offers static event-logging calls whose bodies are empty, plus a duration timer kept in one
 * static map from event flag to start time. startTimer stores the current time for a flag.
 * endTimer and endTimerWithParams read that time, compute the whole seconds elapsed, and remove
 * the entry so each start is used at most once.
 */
package com.iflytek.uvoice.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class SunflowerHelper extends BroadcastReceiver {

	public static void logEvent(Context context, String eventId) {
	}
	
	public static void logEventFields(Context context, String eventId, String category, String action, String label) {
	}
	
	public static void logEventFieldsMap(Context context, String eventId, String category, String action, String label, HashMap<String, String> map) {
	}
	
	public static void logEventMap(Context context, String eventId, HashMap<String, String> map) {
	}
	

	private static HashMap<String, Long> startTimes = new HashMap<String, Long>();

	public static void startTimer(Context context, String eventFlag) {
		startTimes.put(eventFlag, System.currentTimeMillis());
	}

	public static void endTimer(Context context, String eventId, String eventFlag) {
		long startTime = 0;
		Long t = startTimes.get(eventFlag);
		if (t != null) {
			startTime = t.longValue();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		if (startTime > 0) {
			map.put("dur", String.valueOf((System.currentTimeMillis() - startTime) / 1000));
		}
		startTimes.remove(eventFlag);
	}

	public static void endTimerWithParams(Context context, String eventId,
			String eventFlag, HashMap<String, String> params) {
		long startTime = 0;
		Long t = startTimes.get(eventFlag);
		if (t != null) {
			startTime = t.longValue();
		}
		if (startTime > 0 && params != null) {
			// Integer division truncates: a start at 10000 ms and an end at 12900 ms give 2900 /
			// 1000 = 2, stored as the string "2". Nothing is written when the flag was never
			// started or params is null, but the entry is still removed.
			params.put("dur", String.valueOf((System.currentTimeMillis() - startTime) / 1000));
		}
		startTimes.remove(eventFlag);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			intent.getIntExtra(eventTypeKey, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String eventTypeKey = "EVENT_TYPE_KEY";

}
