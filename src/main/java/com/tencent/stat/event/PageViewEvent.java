/*
 * Describes a page view with its page id, the referring page and an optional duration, written
 * into the event body as "pi", "rf" and "du".
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.common.Util;

import org.json.JSONObject;

public class PageViewEvent extends StatEvent {
	String pageId;
	String referrer;
	Long duration = null;

	/**
	 * The referrer argument comes before pageId, the reverse of the field order, so callers must
	 * not swap the two strings.
	 */
	public PageViewEvent(Context context, String referrer, String pageId, int sessionId, Long duration) {
		super(context, sessionId);
		this.referrer = referrer;
		this.pageId = pageId;
		this.duration = duration;
	}

	@Override
	public boolean fillBody(JSONObject jsonObject) {
		Util.jsonPut(jsonObject, "pi", this.pageId);
		Util.jsonPut(jsonObject, "rf", this.referrer);
		// Duration is omitted entirely when null instead of being written as null.
		if (this.duration != null) {
			jsonObject.put("du", this.duration);
		}
		return true;
	}

	@Override
	public EventType getEventType() {
		return EventType.PAGE_VIEW;
	}
}
