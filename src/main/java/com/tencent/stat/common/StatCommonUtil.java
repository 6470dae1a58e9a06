package com.tencent.stat.common;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tencent.stat.StatConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * The common helper of the analytics events and the location service.
 */
public class StatCommonUtil {
	private static StatLogger logger = new StatLogger();
	private static Integer activationState = null;
	private static Long diffTime = null;
	private static DeviceInfo user = null;

	public static StatLogger getLogger() {
		return logger;
	}

	/**
	 * The app's versionName, or null when it cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Throwable e) {
			logger.e(e);
			return null;
		}
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The SIM's operator code (MCC and MNC).
	 */
	public static String getOperator(Context context) {
		try {
			return getTelephonyManager(context).getSimOperator();
		} catch (Throwable e) {
			logger.e(e);
			return null;
		}
	}

	/**
	 * The active network's type name, such as "WIFI" or "MOBILE"; null with no active network.
	 */
	public static String getNetworkName(Context context) {
		NetworkInfo info = Util.getActiveNetworkInfo(context);
		return info == null ? null : info.getTypeName();
	}

	/**
	 * The phone type, one of TelephonyManager's PHONE_TYPE constants.
	 */
	public static Integer getTagNumber(Context context) {
		return getTelephonyManager(context).getPhoneType();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * 1 when an su binary is found, else 0.
	 */
	public static int getJailbreakFlag(Context context) {
		for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
			if (new File(path).exists()) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Free and total megabytes of the external storage as "free/total"; null when not mounted.
	 */
	public static String getSdCardInfo(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return getStorageInfo(Environment.getExternalStorageDirectory());
	}

	/**
	 * Free and total megabytes of the internal storage as "free/total".
	 */
	public static String getRomInfo() {
		return getStorageInfo(Environment.getDataDirectory());
	}

	private static String getStorageInfo(File dir) {
		try {
			StatFs statFs = new StatFs(dir.getPath());
			return statFs.getAvailableBytes() / 1048576 + "/" + statFs.getTotalBytes() / 1048576;
		} catch (Throwable e) {
			logger.e(e);
			return null;
		}
	}

	/**
	 * The types of the device's sensors, comma separated.
	 */
	public static String getSensorInfo(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		StringBuilder builder = new StringBuilder();
		for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(sensor.getType());
		}
		return builder.toString();
	}

	/**
	 * The number of processors ("n") and the supported ABIs ("abi").
	 */
	public static JSONObject getCpuInfo(Context context) {
		JSONObject cpu = new JSONObject();
		cpu.put("n", Runtime.getRuntime().availableProcessors());
		Util.jsonPut(cpu, "abi", String.join(",", Build.SUPPORTED_ABIS));
		return cpu;
	}

	/**
	 * Available and total megabytes of memory as "available/total".
	 */
	public static String getRamInfo(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		return info.availMem / 1048576 + "/" + info.totalMem / 1048576;
	}

	public static boolean isStringValid(String value) {
		return value != null && value.trim().length() > 0;
	}

	/**
	 * The next number of the event counter kept on this device, from 1.
	 */
	public static synchronized int getNextEventIndex(Context context) {
		long index = StatPreferences.getLong(context, "event_index", 0) + 1;
		StatPreferences.putLong(context, "event_index", index);
		return (int) index;
	}

	/**
	 * 1 in the first run of this install, 0 in every later run.
	 */
	public static synchronized int getActivationState(Context context) {
		if (activationState == null) {
			activationState = StatPreferences.getLong(context, "activated", 0) == 0 ? 1 : 0;
			StatPreferences.putLong(context, "activated", 1);
		}
		return activationState;
	}

	/**
	 * The stored offset of the local clock from the server's, 0 when none; reread when asked.
	 */
	public static long getDiffTime(Context context, boolean reread) {
		if (diffTime == null || reread) {
			diffTime = StatPreferences.getLong(context, "diff_time", 0);
		}
		return diffTime;
	}

	public static boolean isNctsEnabled(Context context) {
		return StatPreferences.getLong(context, "ncts", 0) == 1;
	}

	/**
	 * This device's user: device id, Wi-Fi MAC, user type (0 in the install's first run, then 1)
	 * and the mid kept on this device.
	 */
	public static synchronized DeviceInfo getUser(Context context) {
		if (user == null || !com.tencent.mid.util.Util.isMidValid(user.getMid())) {
			String deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			WifiInfo wifiInfo = Util.getWifiInfo(context);
			user = new DeviceInfo(deviceId, wifiInfo == null ? null : wifiInfo.getMacAddress(),
					getActivationState(context) == 1 ? 0 : 1, StatConfig.getLocalMidOnly(context));
		}
		return user;
	}

	public static byte[] decodeGZipContent(byte[] content) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(content));
		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length * 2);
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}
}
