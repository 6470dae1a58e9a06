/*
 * Builds a latitude and longitude pair from a JSON text, where the pair 0,0 also stands for no
 * known location.
 */
package com.tencent.stat.lbs;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 邻居的地理位置，由服务器返回的geo（gps的JSON：lat、lng）生成；为空或无法解析时保持空位置
 */
public class StatLocationInfo implements Serializable {

    private double latitude = 0;

    private double longitude = 0;

    public StatLocationInfo(String geo) {
        if (geo == null) {
            return;
        }
        try {
            JSONObject gps = new JSONObject(geo);
            // optDouble with default 0 turns a missing or non-numeric field into 0 without
            // failing; only malformed JSON reaches the catch, which logs it and leaves both
            // coordinates at 0.
            this.latitude = gps.optDouble("lat", 0);
            this.longitude = gps.optDouble("lng", 0);
        } catch (Exception e) {
            StatLbsClient.logger.w(e);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "StatLocationInfo [latitude=" + latitude + ", longitude="
                + longitude + "]";
    }

}
