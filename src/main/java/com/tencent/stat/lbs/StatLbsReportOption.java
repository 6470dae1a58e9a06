/*
 * Options for periodic location reporting: the report interval in milliseconds and the report
 * address, which has a default when unset.
 */
package com.tencent.stat.lbs;

import android.text.TextUtils;

/**
 * 上报位置的选项配置类：定时上报的时间间隔
 */
public class StatLbsReportOption extends Option {

    private long interval = 300000L; // 定时上报的时间间隔（毫秒），默认5分钟

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    @Override
    public String getUrl() {
        // Null and empty url both select the default report address.
        if (TextUtils.isEmpty(url)) {
            return "http://203.0.113.10:8080/lbs/report/v1"; // 返回默认地址
        } else {
            return url;
        }
    }

}
