/*
 * Holds one event's overrides for the app key, install channel and version, plus an importance
 * flag. StatEvent uses each non-empty value in place of the configured one and copies the flag.
 */
package com.tencent.stat;

/**
 * 为单个事件指定上报的AppKey、安装渠道、版本，及是否为重要事件
 */
public class StatSpecifyReportedInfo {

    /**
     * A null or blank value leaves the configured value in use for the event.
     */
    private String appKey = null;
    private String installChannel = null;
    private String version = null;
    private boolean important = false;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getInstallChannel() {
        return installChannel;
    }

    public void setInstallChannel(String installChannel) {
        this.installChannel = installChannel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }
}
