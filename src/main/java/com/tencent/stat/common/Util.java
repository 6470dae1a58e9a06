/*
 * Holds JSON and network helpers. jsonPut leaves out null or empty strings. Others read the active
 * network, the connected Wi-Fi and the Wi-Fi scan results. getWifiTopN and getConnectedWifiInfo
 * both shape access points through wifiJson into {"bs", "ss", "dBm"} objects, so their output has
 * the same form.
 */
package com.tencent.stat.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * Puts the value only when it is neither null nor empty.
	 */
	public static void jsonPut(JSONObject json, String key, String value) throws JSONException {
		// An empty string is skipped like null, so put(key, "") never happens and the key stays
		// absent.
		if (value != null && value.length() > 0) {
			json.put(key, value);
		}
	}

	static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a ConnectivityManager this returns null, so callers treat that case as having no
		// network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	static WifiManager getWifiManager(Context context) {
		// Gets the service from the application context, which is the context WifiManager is read
		// through here.
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	static WifiInfo getWifiInfo(Context context) {
		WifiManager manager = getWifiManager(context);
		return manager == null ? null : manager.getConnectionInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is not connected counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isWifiNet(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getWiFiBSSID(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null ? null : info.getBSSID();
	}

	public static String getWiFiSSID(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null ? null : info.getSSID();
	}

	/**
	 * At most n scan results, strongest first, each as {"bs", "ss", "dBm"}; null when the scan
	 * results cannot be read.
	 */
	public static JSONArray getWifiTopN(Context context, int n) {
		try {
			// Copies the results so the sort below does not change the list the system returned.
			List<ScanResult> results = new ArrayList<ScanResult>(getWifiManager(context).getScanResults());
			// Sorts by signal level, strongest first. For example, -40 dBm comes before -70 dBm
			// because -70 - (-40) is negative.
			Collections.sort(results, (a, b) -> b.level - a.level);
			JSONArray array = new JSONArray();
			// Stops at n or at the end of the list; an n of zero or less gives an empty array.
			for (int i = 0; i < results.size() && i < n; i++) {
				ScanResult result = results.get(i);
				array.put(wifiJson(result.BSSID, result.SSID, result.level));
			}
			return array;
		} catch (Throwable e) {
			// Any failure, such as a missing WifiManager, gives null, which is different from an
			// empty array.
			return null;
		}
	}

	/**
	 * The connected Wi-Fi as {"bs", "ss", "dBm"}, or null when Wi-Fi is not the active network.
	 */
	public static JSONObject getConnectedWifiInfo(Context context) {
		WifiInfo info = getWifiInfo(context);
		// Requires Wi-Fi to be the active network and a known BSSID; otherwise this returns null.
		if (!isWifiNet(context) || info == null || info.getBSSID() == null) {
			return null;
		}
		return wifiJson(info.getBSSID(), info.getSSID(), info.getRssi());
	}

	private static JSONObject wifiJson(String bssid, String ssid, int level) {
		JSONObject json = new JSONObject();
		jsonPut(json, "bs", bssid);
		jsonPut(json, "ss", ssid);
		// The level is always written, while the BSSID and SSID are left out when they are null or
		// empty.
		json.put("dBm", level);
		return json;
	}
}
