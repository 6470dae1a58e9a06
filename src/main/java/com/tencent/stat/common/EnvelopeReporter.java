/*
 * Attaches a shared environment block under "ev" to event JSON: fields from a lazily created
 * process-wide SystemInfo, plus this instance's network name and tag number, and under "eva" any
 * extra properties gathered by addExtraProps. A constructor must run first so that the static
 * SystemInfo exists, and failures during setup are only logged.
 */
package com.tencent.stat.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EnvelopeReporter {
	static SystemInfo systemInfo;
	private static StatLogger logger = StatCommonUtil.getLogger();
	Integer tagNumber = null;

	String networkName = null;
	private static JSONObject extraProps = null;

	public static void addExtraProps(Context context, Map<String, String> props) {
		if (null == props) {
			return;
		}
		// Later calls merge into the same static object, and a repeated key replaces the earlier
		// value.
		Map<String, String> m = new HashMap<String, String>(props);
		if (null == extraProps) {
			extraProps = new JSONObject();
		}
		for (Map.Entry<String, String> e : m.entrySet()) {
			extraProps.put(e.getKey(), e.getValue());
		}
	}

	static synchronized SystemInfo getInstance(Context context) {
		if (null == systemInfo) {
			systemInfo = new SystemInfo(context.getApplicationContext());
		}
		return systemInfo;
	}

	public EnvelopeReporter(Context context) {
		try {
			getInstance(context);
			this.tagNumber = StatCommonUtil.getTagNumber(context
					.getApplicationContext());
			this.networkName = StatCommonUtil.getNetworkName(context);
		} catch (Throwable e) {
			logger.e(e);
		}
	}

	public void fillEvent(JSONObject eventJson) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (null != systemInfo) {
				systemInfo.fillSystemInfo(jsonObject);
			}
			Util.jsonPut(jsonObject, "cn", this.networkName);
			if (this.tagNumber != null) {
				jsonObject.put("tn", this.tagNumber);
			}
			eventJson.put("ev", jsonObject);
			// An empty map passed to addExtraProps creates the object but adds nothing, so "eva"
			// stays absent.
			if (extraProps != null) {
				if (extraProps.length() > 0) {
					eventJson.put("eva", extraProps);
				}
			}
		} catch (Throwable e) {
			logger.e(e);
		}
	}
}
