/*
 * Records in preferences the time a protected phase began and ended, with -1 meaning "not yet
 * written". tryStartProtection refuses to start when a begin time exists but no end time does, and
 * endProtection stamps the end only once. Both methods are synchronized on the class.
 */
package com.tencent.stat.common;

import android.content.Context;

public class ProtectionGuard {
	static long defaultProtectionTime = -1L;

	static long readProtectionTime(Context context, String key) {
		return StatPreferences.getLong(context, key, defaultProtectionTime);
	}

	static void writeProtectionTime(Context context, String key,
			long time) {
		StatPreferences.putLong(context, key, time);
	}

	public static synchronized void endProtection(Context context) {
		if (readProtectionTime(context, "1.6.4_end__protection") == defaultProtectionTime) {
			writeProtectionTime(context, "1.6.4_end__protection",
					System.currentTimeMillis());
		}
	}

	public static synchronized boolean tryStartProtection(Context context) {
		long beginTime = readProtectionTime(context,
				"1.6.4_begin_protection");

		long endTime = readProtectionTime(context,
				"1.6.4_end__protection");
		// a begin mark without an end mark means an earlier start did not complete
		if ((beginTime > 0L) && (endTime == defaultProtectionTime))

			return false;

		// Only the first start writes the begin time, and later starts keep it.
		if (beginTime == defaultProtectionTime) {
			writeProtectionTime(context, "1.6.4_begin_protection",
					System.currentTimeMillis());
		}

		return true;
	}
}
