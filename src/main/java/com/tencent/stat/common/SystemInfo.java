/*
 * Gathers device, app and locale details and writes them into a JSON object under short keys. Most
 * values are read once, in field initializers or the constructor, and reused on every fill. The
 * WiFi identifiers and the network check are read again on each call to fillSystemInfo.
 * EnvelopeReporter keeps one cached instance, built from the application context, and calls
 * fillSystemInfo to fill each event's "ev" object.
 */
package com.tencent.stat.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tencent.stat.StatConfig;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

class SystemInfo {
	String appVersion;
	Context context = null;
	DisplayMetrics displayMetrics;
	String installChannel;
	/**
	 * Language, manufacturer, model and API level are fixed when the instance is created, so a
	 * locale change made later does not reach the payload.
	 */
	String language = Locale.getDefault().getLanguage();
	String manufacturer = Build.MANUFACTURER;
	String model = Build.MODEL;
	int osVersion = Build.VERSION.SDK_INT;
	String packageName = null;
	/**
	 * Sent as "sv"; it is the same "1.6.4" that prefixes the protection keys in ProtectionGuard.
	 */
	String sdkVersion = "1.6.4";
	String operatorType;
	String sdCardInfo;
	int jailbreakFlag = 0;
	String timeZone;
	private String sensorInfo = null;
	private String ramInfo = null;
	private String romInfo = null;
	private String cpuInfo = null;

	SystemInfo(Context context) {
		this.context = context;
		this.displayMetrics = StatCommonUtil.getDisplayMetrics(context);
		this.appVersion = StatCommonUtil.getAppVersion(context);
		this.installChannel = StatConfig.getInstallChannel(context);
		this.operatorType = StatCommonUtil.getOperator(context);
		// The zone ID, such as "Europe/London", is taken once here and not refreshed while the
		// cached instance lives.
		this.timeZone = TimeZone.getDefault().getID();
		this.jailbreakFlag = StatCommonUtil.getJailbreakFlag(context);
		this.sdCardInfo = StatCommonUtil.getSdCardInfo(context);
		this.packageName = context.getPackageName();
		// Sensor info is only collected on API level 14 and above, otherwise stays null.
		if (this.osVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.sensorInfo = StatCommonUtil.getSensorInfo(context);
		}
		// The CPU details are turned into their string form once, so each fill reuses this text.
		this.cpuInfo = StatCommonUtil.getCpuInfo(context).toString();
		this.ramInfo = StatCommonUtil.getRamInfo(context);
		this.romInfo = StatCommonUtil.getRomInfo();
	}

	void fillSystemInfo(JSONObject jsonObject) {
		// Screen resolution as width*height, for example "1080*1920".
		jsonObject.put("sr", this.displayMetrics.widthPixels + "*"
				+ this.displayMetrics.heightPixels);
		Util.jsonPut(jsonObject, "av", this.appVersion);
		Util.jsonPut(jsonObject, "ch", this.installChannel);
		Util.jsonPut(jsonObject, "mf", this.manufacturer);
		Util.jsonPut(jsonObject, "sv", this.sdkVersion);
		// The API level is sent as a decimal string, so level 28 becomes "28".
		Util.jsonPut(jsonObject, "ov", Integer.toString(this.osVersion));
		// The fixed value 1 is written on every fill, with no lookup.
		jsonObject.put("os", 1);
		Util.jsonPut(jsonObject, "op", this.operatorType);
		Util.jsonPut(jsonObject, "lg", this.language);
		Util.jsonPut(jsonObject, "md", this.model);
		Util.jsonPut(jsonObject, "tz", this.timeZone);
		// When the flag is 0 the "jb" key is left out, so readers see that it is absent, not a
		// zero.
		if (this.jailbreakFlag != 0) {
			jsonObject.put("jb", this.jailbreakFlag);
		}
		Util.jsonPut(jsonObject, "sd", this.sdCardInfo);
		Util.jsonPut(jsonObject, "apn", this.packageName);
		// WiFi identifiers are only added when the active network is WiFi, and only if at least
		// one was found.
		if ((Util.isNetworkAvailable(context)) && (Util.isWifiNet(context))) {
			JSONObject wifiJson = new JSONObject();
			Util.jsonPut(wifiJson, "bs", Util.getWiFiBSSID(this.context));
			Util.jsonPut(wifiJson, "ss", Util.getWiFiSSID(this.context));
			if (wifiJson.length() > 0) {
				// The nested object goes in as its JSON text, such as {"bs":...,"ss":...}, not as
				// a nested object.
				Util.jsonPut(jsonObject, "wf", wifiJson.toString());
			}
		}
		Util.jsonPut(jsonObject, "sen", this.sensorInfo);
		Util.jsonPut(jsonObject, "cpu", this.cpuInfo);
		Util.jsonPut(jsonObject, "ram", this.ramInfo);
		Util.jsonPut(jsonObject, "rom", this.romInfo);
	}
}
