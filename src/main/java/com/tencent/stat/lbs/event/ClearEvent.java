/*
 * Clear event whose payload holds only the common LbsEvent fields, with sequence 0 and no reported
 * info; fillJson adds nothing and returns false.
 */
package com.tencent.stat.lbs.event;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearEvent extends LbsEvent {

    @Override
    public EventType getEventType() {
        return EventType.LBS_CLEAR_EVENT;
    }

    public ClearEvent(Context context) {
        super(context, 0, null);
    }

    @Override
    public boolean fillJson(JSONObject json) throws JSONException {
        return false;
    }
}
