/*
 * Holds a device user's read-only values: the device id, the Wi-Fi MAC, the user type and the mid.
 * They are set once through the package-private constructor.
 */
package com.tencent.stat.common;

/**
 * 设备用户信息：设备ID、Wi-Fi MAC、用户类型及mid
 */
public class DeviceInfo {

    private String imei = null;
    private String mac = null;
    /**
     * As built by StatCommonUtil.getUser, this is 0 in the install's first run and 1 afterwards.
     */
    private int userType = 0;
    private String mid = null;

    DeviceInfo(String imei, String mac, int userType, String mid) {
        this.imei = imei;
        this.mac = mac;
        this.userType = userType;
        this.mid = mid;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public int getUserType() {
        return userType;
    }

    public String getMid() {
        return mid;
    }
}
