/*
 * Base class for every LBS request payload. The constructor gathers the app, device and user
 * identifiers once, and toJsonString turns them into the JSON text that StatDispatcher posts.
 * fillCommonFields writes the fields shared by all event types and then calls the subclass's
 * fillJson for its own fields. Subclasses use putGeoInfo and putUserAttr to add location data and
 * user attributes. The mid is static, so all events in the process share one value.
 */
package com.tencent.stat.lbs.event;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LbsEvent {

    /**
     * Seconds since the epoch, taken at construction. It is sent as ts and also given to
     * StatLbsHelper.generateDigest for sn, so both describe the same moment.
     */
    protected long timestamp;
    protected int sequence;
    protected Context context;

    //应用AppKey，设备信息，用户自定义ID，应用自定义安装渠道，应用自定义版本
    protected String appKey = null;
    protected DeviceInfo deviceInfo = null;
    protected String customUserId = null;
    protected String installChannel = null;
    protected String appVersion = null;
    /**
     * Static: once isMidValid accepts the stored mid, all later events reuse it without another
     * lookup. A value it rejects, such as the "0" fallback might be, makes each new event look it
     * up again.
     */
    protected static String mid = null; // 获取不到时使用"0"

    private StatSpecifyReportedInfo reportedInfo = null;

    // 是否为重要事件，为true时上报impt字段
    protected boolean important = false;

    abstract public EventType getEventType();

    abstract public boolean fillJson(JSONObject json) throws JSONException;

    /**
     * Config values are read first, and only non-empty values from reportedInfo replace them. The
     * important flag is copied from reportedInfo whenever it is given and stays false otherwise.
     */
    LbsEvent(Context context, int sequence, StatSpecifyReportedInfo reportedInfo) {

        this.context = context;
        timestamp = System.currentTimeMillis() / 1000;
        this.sequence = sequence;
        //应用AppKey，设备信息，用户自定义ID，应用自定义安装渠道，应用自定义版本
        installChannel = StatConfig.getInstallChannel(context);
        appVersion = StatCommonUtil.getAppVersion(context);
        appKey = StatConfig.getAppKey(context);
        if (reportedInfo != null) {
            this.reportedInfo = reportedInfo;
            if (StatCommonUtil.isStringValid(reportedInfo.getAppKey())) {
                appKey = reportedInfo.getAppKey();
            }
            if (StatCommonUtil.isStringValid(reportedInfo.getInstallChannel())) {
                installChannel = reportedInfo.getInstallChannel();
            }
            if (StatCommonUtil.isStringValid(reportedInfo.getVersion())) {
                appVersion = reportedInfo.getVersion();
            }
            important = reportedInfo.isImportant();
        }
        customUserId = StatConfig.getCustomUserId(context);
        deviceInfo = StatCommonUtil.getUser(context);
        if (!com.tencent.mid.util.Util.isMidValid(mid)) { // mid 每次都会使用
            mid = StatConfig.getLocalMidOnly(context);
            if (!StatCommonUtil.isStringValid(mid)) {
                mid = "0"; // 当获取不到mid时使用0
            }
        }
    }

    /**
     * Writes the common keys (for example et is 3002 for a request event) and then returns
     * fillJson's result. Any throwable, whether from a lookup or from fillJson, makes it return
     * false, with json keeping whatever was put up to that point.
     */
    public boolean fillCommonFields(JSONObject json) {
        try {
            Util.jsonPut(json, "ky", this.appKey);
            json.put("et", getEventType().getCode());
            if (deviceInfo != null) {
                json.put("ui", deviceInfo.getImei());
                Util.jsonPut(json, "mc", deviceInfo.getMac());
                int userType = deviceInfo.getUserType();
                json.put("ut", userType);
                // ia is added only for user type 0 when the activation state is 1; otherwise the
                // key is left out.
                if (userType == 0 && StatCommonUtil.getActivationState(context) == 1) {
                    json.put("ia", 1);
                }
            }
            Util.jsonPut(json, "cui", this.customUserId);
            if (important) {
                json.put("impt", 1);
            }
            Util.jsonPut(json, "mid", mid);
            json.put("si", this.sequence);
            json.put("ts", timestamp);
            json.put("dts", StatCommonUtil.getDiffTime(context, false));
            StatUser user = StatLbsHelper.getUser(context);
            if (user != null) {
                Util.jsonPut(json, "uuid", user.getUuid());
            }

            // lky carries the LBS id converted to a string, while id below carries the same value
            // unconverted.
            Util.jsonPut(json, "lky", StatLbsClient.getInstance(context).getLbsId() + "");
            Util.jsonPut(json, "sn", StatLbsHelper.generateDigest(context, timestamp));
            Util.jsonPut(json, "sha1", StatLbsHelper.getSignatureSha1(context));
            json.put("pkg", context.getPackageName());
            json.put("id", StatLbsClient.getInstance(context).getLbsId());
            json.put("os", 1);
            json.put("sdkV", "2.2.3");

            return fillJson(json);
        } catch (Throwable e) {
            return false;
        }

    }


    /**
     * Each inner part is stored as a JSON string, not a nested object, and any part that is
     * missing or empty is left out. geo itself is put even when it ends up empty. A JSONException
     * is only printed, which leaves json without geo.
     */
    protected void putGeoInfo(JSONObject json, Location location) {
        try {
            JSONObject geo = new JSONObject();

            JSONArray wifiTopNArray = Util.getWifiTopN(context, 20);
            if (wifiTopNArray != null && wifiTopNArray.length() > 0) {
                geo.put("wf", wifiTopNArray.toString());
            }
            JSONObject curWifiInfo = Util.getConnectedWifiInfo(context);
            if (curWifiInfo != null) {
                geo.put("curWf", curWifiInfo.toString());
            }

            // GPS信息
            if (location != null) {
                JSONObject gpsInfo = new JSONObject();

                gpsInfo.put("lat", location.getLatitude());
                gpsInfo.put("lng", location.getLongitude());
                gpsInfo.put("prvd", location.getProvider());
                gpsInfo.put("precise", (double) location.getAccuracy()); // Android's JSONObject has no put(String, float)
                gpsInfo.put("cdtype", 0);
                geo.put("gps", gpsInfo.toString());
            }

            //Cell相联信息
            JSONObject cellObject = StatLbsHelper.getCellLocationJson(context);
            if (cellObject != null) {
                geo.put("cell", cellObject.toString());
            }

            json.put("geo", geo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds com, as a string, only when the attributes exist and serialize to a non-empty object.
     */
    protected void putUserAttr(JSONObject json, StatUserAttr userAttr) {
        try {
            if (userAttr != null) {
                JSONObject userAttrJsonObject = userAttr.toJsonObject();
                if (userAttrJsonObject != null && userAttrJsonObject.length() > 0) {
                    json.put("com", userAttrJsonObject.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean from fillCommonFields is not checked, so the text holds whatever fields were
     * written even when it returned false. An empty string comes back only if a throwable escapes.
     */
    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();

            this.fillCommonFields(json);
            return json.toString();
        } catch (Throwable e) {
        }
        return "";
    }

}
