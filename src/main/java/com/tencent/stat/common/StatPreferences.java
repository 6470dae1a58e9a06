/*
 * Reads and writes string and long values by key in one private SharedPreferences file named
 * "stat_preferences". Each call looks the file up again through the application context. A missing
 * key gives the caller's default.
 */
package com.tencent.stat.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept on this device, in one SharedPreferences file.
 */
public class StatPreferences {

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(
				"stat_preferences", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// apply() saves in the background, but reads in the same process see the new value at
		// once.
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static long getLong(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		// The write is asynchronous like putString, so a counter such as "event_index" reads its
		// new value immediately.
		getPreferences(context).edit().putLong(key, value).apply();
	}
}
