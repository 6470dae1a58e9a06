/*
 * Options for querying location tracks: how listed ids are interpreted, which ids to query, and an
 * hour range given as text, plus a built-in service address used whenever none has been set.
 */
package com.tencent.stat.lbs;

import android.text.TextUtils;

import org.json.JSONArray;

/**
 * 查询位置轨迹的选项配置类
 */
public class StatLbsQueryOption extends Option {

    private int queryType = 1; // 1:按uuid查询，2:按mid查询

    private JSONArray queryArray = null; // 查询的uuid或mid列表，为空时查询当前用户

    private String beginDateHour = null; // 开始时间，格式yyyyMMddHH

    private String endDateHour = null; // 结束时间，格式yyyyMMddHH

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public JSONArray getQueryArray() {
        return queryArray;
    }

    public void setQueryArray(JSONArray queryArray) {
        this.queryArray = queryArray;
    }

    public String getBeginDateHour() {
        return beginDateHour;
    }

    public void setBeginDateHour(String beginDateHour) {
        this.beginDateHour = beginDateHour;
    }

    public String getEndDateHour() {
        return endDateHour;
    }

    public void setEndDateHour(String endDateHour) {
        this.endDateHour = endDateHour;
    }

    @Override
    public String getUrl() {
        // TextUtils.isEmpty treats both null and "" as unset, so setUrl("") also falls back to the
        // default query address.
        if (TextUtils.isEmpty(url)) {
            return "http://203.0.113.10:8080/lbs/query/v1"; // 返回默认地址
        } else {
            return url;
        }
    }

}
