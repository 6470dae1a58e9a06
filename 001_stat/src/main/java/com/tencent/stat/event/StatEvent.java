package com.tencent.stat.event;

import android.content.Context;

import com.tencent.android.mid.DeviceInfo;
import com.tencent.android.mid.common.Util;
import com.tencent.stat.DeviceInfoManager;
import com.tencent.stat.StatConfig;
import com.tencent.stat.common.StatCommonUtil;

import org.json.JSONObject;

public abstract class StatEvent {
	protected Context context;
	protected long timestamp;
	protected int sessionId;
	protected String appKey = null;
	protected DeviceInfo deviceInfo = null;
	protected int reportIndex;
	protected String customUserId = null;
	protected String installChannel = null;
	protected String appVersion = null;
	protected String sessionKey = null;
	private static volatile boolean initialized = false;
	

	public long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * Everything here is captured once at construction, so later config changes do not affect an
	 * already-built event.
	 */
	StatEvent(Context context, int sessionId) {

		this.context = context;
		// timestamp in seconds
		this.timestamp = (System.currentTimeMillis() / 1000L);
		this.sessionId = sessionId;
		this.appKey = StatConfig.getAppKey(context);
		this.customUserId = StatConfig.getCustomUserId(context);
		this.deviceInfo = DeviceInfoManager.getInstance(context).getDeviceInfo(context);
		this.reportIndex = StatCommonUtil.getReportIndex(context);
		this.appVersion = StatCommonUtil.getAppVersion(context);
		this.installChannel = StatConfig.getInstallChannel(context);
	}

	public Context getContext() {
		return this.context;
	}

	public abstract EventType getEventType();

	public abstract boolean fillPayload(JSONObject jsonObject);

	public boolean fillCommonFields(JSONObject jsonObject) {
		try {
			Util.jsonPut(jsonObject, "ky", this.appKey);
			jsonObject.put("et", getEventType().getValue());
			if (this.deviceInfo != null) {
				jsonObject.put("ui", this.deviceInfo.getImei());
				Util.jsonPut(jsonObject, "mc", this.deviceInfo.getMac());
				jsonObject.put("ut", this.deviceInfo.getUserType());
			}
			Util.jsonPut(jsonObject, "cui", this.customUserId);
			// Session environment events carry version and channel inside their "ev" block
			// instead.
			if (getEventType() != EventType.SESSION_ENV) {
				Util.jsonPut(jsonObject, "av", this.appVersion);
				Util.jsonPut(jsonObject, "ch", this.installChannel);
			}
			
			Util.jsonPut(jsonObject, "mid", StatConfig.getMid(context));
			jsonObject.put("idx", this.reportIndex);
			jsonObject.put("si", this.sessionId);
			jsonObject.put("ts", this.timestamp);
			// "ia" is only written for user type 0 when the install flag is 1.
			if (this.deviceInfo != null && this.deviceInfo.getUserType() == 0
					&& (StatCommonUtil.getAppInstallFlag(this.context) == 1)) {
				jsonObject.put("ia", 1);
			}
			// Any exception, including from the payload, makes this return false rather than
			// propagate.
			return fillPayload(jsonObject);
		} catch (Throwable ignored) {
			return false;
		}
	}

	public String toJsonString() {
		try {
			JSONObject jsonObject = new JSONObject();
			// The result of filling is ignored, so a failed fill still yields the partial JSON
			// text.
			fillCommonFields(jsonObject);
			return jsonObject.toString();
		} catch (Throwable ignored) {
		}
		return "";
	}

}
