/*
 * Base class for every report. The constructor fixes the per-event values (time, key, channel,
 * version, user, index) and the process-wide mid. fillCommonFields writes them into a JSON object
 * and then hands off to the subclass's fillBody. toJsonString returns that JSON as text. The
 * constructor already calls getEventType, so a subclass must return a constant there and not
 * depend on its own fields, which are set only after super() returns.
 */
package com.tencent.stat.event;

import android.content.Context;
import android.location.Location;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.DeviceInfo;
import com.tencent.stat.common.StatCommonUtil;
import com.tencent.stat.common.Util;
import com.tencent.stat.lbs.StatLbsClient;
import com.tencent.stat.lbs.StatLbsHelper;
import com.tencent.stat.lbs.StatUser;
import com.tencent.stat.lbs.StatUserAttr;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatEvent {

    /**
     * These types take no sequence number from getNextEventIndex; all of them except
     * NETWORK_DETECTOR are also marked as LBS events.
     */
    private static final List<EventType> specialEventTypes = Arrays.asList(EventType.NETWORK_DETECTOR,
            EventType.LBS_REGISTER_EVENT, EventType.LBS_CLEAR_EVENT, EventType.LBS_REQUEST_EVENT);

    protected long timestamp;
    protected int sessionId;
    protected String appKey = null;
    protected int eventIndex;
    protected DeviceInfo userInfo = null;
    protected String customUserId = null;
    protected String installChannel = null;
    protected String appVersion = null;
    /**
     * Shared by all events in the process; the constructor reloads it only while it fails
     * isMidValid.
     */
    protected static String mid = null;
    protected boolean important = false;
    protected boolean lbsEvent = false;

    protected Context context;
    private StatSpecifyReportedInfo reportedInfo = null;

    public long getTimestamp() {
        return this.timestamp;
    }

    public StatSpecifyReportedInfo getReportedInfo() {
        return this.reportedInfo;
    }

    StatEvent(Context ctx, int sessionId) {
        this(ctx, sessionId, null);
    }

    StatEvent(Context ctx, int sessionId, StatSpecifyReportedInfo ssri) {
        this.context = ctx;
        // Seconds, not milliseconds: 5999 ms truncates to 5.
        this.timestamp = System.currentTimeMillis() / 1000L;
        this.sessionId = sessionId;
        this.installChannel = StatConfig.getInstallChannel(ctx);

        this.appVersion = StatCommonUtil.getAppVersion(ctx);
        this.appKey = StatConfig.getAppKey(ctx);

        // Reported info overrides the configured key, channel and version field by field, and only
        // with valid strings, so a partly filled ssri keeps the defaults for the rest; important
        // is taken as given.
        if (ssri != null) {
            this.reportedInfo = ssri;
            if (StatCommonUtil.isStringValid(ssri.getAppKey())) this.appKey = ssri.getAppKey();
            if (StatCommonUtil.isStringValid(ssri.getInstallChannel())) this.installChannel = ssri.getInstallChannel();
            if (StatCommonUtil.isStringValid(ssri.getVersion())) this.appVersion = ssri.getVersion();
            this.important = ssri.isImportant();
        }

        this.customUserId = StatConfig.getCustomUserId(ctx);
        this.userInfo = StatCommonUtil.getUser(ctx);

        EventType type = getEventType();
        if (!specialEventTypes.contains(type)) {
            this.eventIndex = StatCommonUtil.getNextEventIndex(ctx);
        } else {
            // Negative of the type's value, e.g. a special type with value 1000 gets index -1000,
            // and the shared counter is not advanced.
            this.eventIndex = -getEventType().getValue();
            if (type != EventType.NETWORK_DETECTOR) this.lbsEvent = true;
        }

        if (!com.tencent.mid.util.Util.isMidValid(StatEvent.mid)) {
            StatEvent.mid = StatConfig.getLocalMidOnly(ctx);
            // Falls back to "0" when no local mid is stored; if "0" fails isMidValid, the lookup
            // is repeated for the next event.
            if (!StatCommonUtil.isStringValid(StatEvent.mid)) {
                StatEvent.mid = "0";
            }

        }

    }

    public Context getContext() {
        return this.context;
    }

    public abstract EventType getEventType();

    public boolean isImportant() {
        return this.important;
    }

    public abstract boolean fillBody(JSONObject json) throws JSONException;

    /**
     * Writes the common keys first and fillBody last, so a subclass can overwrite any of them. Any
     * Throwable, including one from fillBody, is swallowed and yields false, and json keeps
     * whatever keys were already put.
     */
    public boolean fillCommonFields(JSONObject json) {
        try {
            Util.jsonPut(json, "ky", this.appKey);
            json.put("et", getEventType().getValue());

            if (null != this.userInfo) {
                json.put("ui", this.userInfo.getImei());
                Util.jsonPut(json, "mc", this.userInfo.getMac());
                int userType = this.userInfo.getUserType();
                json.put("ut", userType);

                // The "ia" flag is sent only for user type 0 whose activation state is 1.
                if (userType == 0 && StatCommonUtil.getActivationState(this.context) == 1) {
                    json.put("ia", 1);
                }
            }

            Util.jsonPut(json, "cui", this.customUserId);

            if (getEventType() != EventType.SESSION_ENV) {
                Util.jsonPut(json, "av", this.appVersion);
                Util.jsonPut(json, "ch", this.installChannel);

            }

            if (this.important) {
                json.put("impt", 1);
            }

            Util.jsonPut(json, "mid", StatEvent.mid);
            json.put("idx", this.eventIndex);
            json.put("si", this.sessionId);
            json.put("ts", this.timestamp);
            json.put("dts", StatCommonUtil.getDiffTime(this.context, false));

            // LBS events add the user uuid, the LBS id (as text under "lky" and as a number under
            // "id"), a digest computed with this event's timestamp, and the signing SHA-1.
            if (this.lbsEvent) {
                StatUser statUser = StatLbsHelper.getUser(this.context);
                if (statUser != null) {
                    Util.jsonPut(json, "uuid", statUser.getUuid());
                }
                Util.jsonPut(json, "lky", StatLbsClient.getInstance(this.context).getLbsId() + "");
                Util.jsonPut(json, "sn", StatLbsHelper.generateDigest(this.context, timestamp));
                Util.jsonPut(json, "sha1", StatLbsHelper.getSignatureSha1(this.context));
                json.put("pkg", this.context.getPackageName());
                json.put("id", StatLbsClient.getInstance(this.context).getLbsId());
            }

            json.put("os", 1);
            return fillBody(json);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Requests the top 20 Wi-Fi entries and adds the connected Wi-Fi, the given location and the
     * cell location, each stored as a JSON string inside "geo"; any part that is null or empty is
     * left out.
     */
    protected void addGeoInfo(JSONObject json, Location location) {
        try {
            JSONObject geoJson = new JSONObject();
            JSONArray wifiTopNArray = Util.getWifiTopN(context, 20);
            if (wifiTopNArray != null && wifiTopNArray.length() > 0) {
                geoJson.put("wf", wifiTopNArray.toString());
            }

            JSONObject curWifi = Util.getConnectedWifiInfo(context);
            if (curWifi != null) {
                geoJson.put("curWf", curWifi.toString());
            }

            if (location != null) {
                JSONObject locationJson = new JSONObject();
                locationJson.put("lat", location.getLatitude());
                locationJson.put("lng", location.getLongitude());
                locationJson.put("prvd", location.getProvider());
                locationJson.put("precise", (double) location.getAccuracy()); // Android's JSONObject has no put(String, float)
                locationJson.put("cdtype", 0);
                geoJson.put("gps", locationJson.toString());
            }

            JSONObject homeCell = StatLbsHelper.getCellLocationJson(context);
            if (homeCell != null) {
                geoJson.put("cell", homeCell.toString());
            }

            // Put last, so a JSONException in any earlier step leaves json with no "geo" key at
            // all.
            json.put("geo", geoJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the attributes under "com" only when they produce a non-empty object; a null userAttr
     * leaves json unchanged.
     */
    protected void addUserAttr(JSONObject json, StatUserAttr userAttr) {
        try {
            if (userAttr != null) {
                JSONObject userAttrJson = userAttr.toJsonObject();
                if (userAttrJson != null && userAttrJson.length() > 0) {
                    json.put("com", userAttrJson.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the boolean from fillCommonFields: a failed fill still yields the keys put before
     * the failure, and the empty string appears only if building or printing the JSON throws.
     */
    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            fillCommonFields(json);
            return json.toString();
        } catch (Throwable ignore) {
            return "";
        }
    }
}
