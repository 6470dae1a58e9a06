/*
 * Builds an LBS request report. The body carries the geo snapshot from addGeoInfo. When a request
 * option is given, it also carries the option's limit and a "cd" object that holds the filter user
 * attributes and the extension map, each serialized as a JSON string.
 */
package com.tencent.stat.event;

import android.content.Context;
import android.location.Location;

import com.tencent.stat.lbs.StatLbsRequestOption;
import com.tencent.stat.lbs.StatUserAttr;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//lbs信息上行上报
public class LbsRequestEvent extends StatEvent {

    private Location location = null;
    private StatLbsRequestOption requestOption = null;

    public LbsRequestEvent(Context ctx, Location location, StatLbsRequestOption requestOption) {
        // Uses session 0 and no reported info. LBS_REQUEST_EVENT is a special type, so the base
        // constructor gives it a negative index and sets lbsEvent, and fillCommonFields then adds
        // the LBS identity fields.
        super(ctx, 0, null);
        this.location = location;
        this.requestOption = requestOption;
    }

    @Override
    public EventType getEventType() {
        return EventType.LBS_REQUEST_EVENT;
    }

    @Override
    public boolean fillBody(JSONObject json) throws JSONException {
        addGeoInfo(json, this.location);
        if (requestOption != null) {
            json.put("lm", requestOption.getLimit());

            JSONObject cd = new JSONObject();
            StatUserAttr userAttr = requestOption.getFilterUserAttr();
            if (userAttr != null) {
                // Same check as addUserAttr, but the result goes into "cd" instead of the
                // top-level json.
                JSONObject userAttrJson = userAttr.toJsonObject();
                if (userAttrJson != null && userAttrJson.length() > 0) {
                    cd.put("com", userAttrJson.toString());
                }
            }
            Map<String, String> extMap = requestOption.getExt();
            if (extMap != null && extMap.size() > 0) {
                JSONObject ext = new JSONObject(extMap);

                if (ext.length() > 0) {
                    cd.put("ext", ext.toString());
                }
            }
            if (cd != null && cd.length() > 0) {
                json.put("cd", cd);
            }
        }

        // fillCommonFields returns this value, so it reports false for this event; toJsonString
        // ignores the result and still serializes the JSON.
        return false;
    }
}
