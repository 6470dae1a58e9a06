/*
 * Sends the same payload as a register event; only the et code, 3004, differs.
 */
package com.tencent.stat.lbs.event;

import android.content.Context;
import android.location.Location;

public class ReportEvent extends RegisterEvent {

	@Override
	public EventType getEventType() {
		return EventType.LBS_REPORT_EVENT;
	}

	public ReportEvent(Context context, Location location) {
		super(context, location);
	}


}
