/*
 * Defines a monitor statistics event. The constructor stores a clone of the caller's
 * StatAppMonitor, and fillBody writes its interface name, request and response sizes, result type,
 * elapsed time, return code and sampling, plus app version, operator and network name.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.common.Util;
import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.common.StatCommonUtil;

import org.json.JSONObject;

public class MonitorEvent extends StatEvent {
	private static String appVersionName = null;
	private static String operatorName = null;
	private StatAppMonitor monitor = null;

	public MonitorEvent(Context context, int sessionId, StatAppMonitor monitor) {
		super(context, sessionId);
		this.monitor = monitor.clone();
	}

	@Override
	public boolean fillBody(JSONObject jsonObject) {
		if (monitor == null) {
			return false;
		}
		jsonObject.put("na", monitor.getInterfaceName());
		jsonObject.put("rq", monitor.getReqSize());
		jsonObject.put("rp", monitor.getRespSize());
		jsonObject.put("rt", monitor.getResultType());
		jsonObject.put("tm", monitor.getMillisecondsConsume());
		jsonObject.put("rc", monitor.getReturnCode());
		jsonObject.put("sp", monitor.getSampling());
		// App version and operator are cached in statics on the first fill and reused by every
		// later MonitorEvent. The network name is read anew on each call.
		if (appVersionName == null)
			appVersionName = StatCommonUtil.getAppVersion(this.context);
		Util.jsonPut(jsonObject, "av", appVersionName);
		if (operatorName == null)
			operatorName = StatCommonUtil.getOperator(this.context);
		Util.jsonPut(jsonObject, "op", operatorName);
		jsonObject.put("cn", StatCommonUtil.getNetworkName(this.context));
		return true;
	}

	@Override
	public EventType getEventType() {
		return EventType.MONITOR_STAT;
	}
}
