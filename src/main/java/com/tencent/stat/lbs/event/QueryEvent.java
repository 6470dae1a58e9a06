/*
 * Builds a query event whose payload names, by queryType, the users (uuids) or devices (mids) to
 * look up, plus an optional begin and end date-hour. For this event type, notifyResponse hands
 * back the reply's track field.
 */
package com.tencent.stat.lbs.event;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.stat.lbs.StatLbsHelper;
import com.tencent.stat.lbs.StatLbsQueryOption;
import com.tencent.stat.lbs.StatUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryEvent extends LbsEvent {

    private StatLbsQueryOption queryOption = null;
    private StatUser user = null;

    @Override
    public EventType getEventType() {
        return EventType.LBS_QUERY_EVENT;
    }

    public QueryEvent(Context context, StatLbsQueryOption queryOption) {
        super(context, 0, null);
        this.queryOption = queryOption;
        this.user = StatLbsHelper.getUser(context);
    }

    @Override
    public boolean fillJson(JSONObject json) throws JSONException {

        // Type 1 sends uuids, type 2 sends mids, and any other type sends neither list. An empty
        // or absent list falls back to the current user's uuid or the device's mid. For example,
        // type 1 with no list and user uuid u1 sends uuids as ["u1"]; with no user it sends [].
        int queryType = queryOption.getQueryType();
        json.put("ty", queryType);
        JSONArray queryArray = queryOption.getQueryArray();

        if (queryType == 1) {
            if (queryArray == null || queryArray.length() == 0) {
                // 未指定查询列表时使用当前用户的uuid
                queryArray = new JSONArray();
                if (user != null) {
                    queryArray.put(user.getUuid());
                }
            }

            json.put("uuids", queryArray.toString());
        } else if (queryType == 2) {
            if (queryArray == null || queryArray.length() == 0) {
                // 未指定查询列表时使用当前设备的mid
                queryArray = new JSONArray();
                if (deviceInfo != null) {
                    queryArray.put(deviceInfo.getMid());
                }
            }

            json.put("mids", queryArray.toString());
        }

        if (!TextUtils.isEmpty(queryOption.getBeginDateHour())) {
            json.put("sd", queryOption.getBeginDateHour());
        }

        if (!TextUtils.isEmpty(queryOption.getEndDateHour())) {
            json.put("ed", queryOption.getEndDateHour());
        }
        return true;
    }

}
