package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.common.EnvelopeReporter;

import org.json.JSONObject;

public class SessionEnvEvent extends StatEvent {
	private EnvelopeReporter envReporter;
	private JSONObject config = null;

	public SessionEnvEvent(Context context, int sessionId, JSONObject config) {
		super(context, sessionId);
		this.envReporter = new EnvelopeReporter(context);
		this.config = config;
	}

	@Override
	public boolean fillPayload(JSONObject jsonObject) {
		// Written again here in addition to the common fields.
		if (deviceInfo != null) {
			jsonObject.put("ut", deviceInfo.getUserType());
		}
		if (this.config != null) {
			jsonObject.put("cfg", this.config);
		}
		this.envReporter.fillEvent(jsonObject);
		return true;
	}

	@Override
	public EventType getEventType() {
		return EventType.SESSION_ENV;
	}

}
