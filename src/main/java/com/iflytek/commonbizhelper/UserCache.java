package com.iflytek.commonbizhelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What is kept in memory for the signed-in user; cleared when the user data is cleared.
 */
public class UserCache {
	private static final Map<String, Object> values = new ConcurrentHashMap<>();

	public static void clear() {
		values.clear();
	}
}
