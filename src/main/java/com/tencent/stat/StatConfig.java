/*
 * Keeps process-wide static settings: the app key, the install channel, the custom user id, the QQ
 * number and the debug switch. Each getter returns whatever its setter last stored, or null before
 * that, and ignores its Context argument. Only getLocalMidOnly reads device storage.
 */
package com.tencent.stat;

import android.content.Context;

import com.tencent.stat.common.StatCommonUtil;
import com.tencent.stat.common.StatPreferences;

/**
 * 应用配置：AppKey、安装渠道、自定义用户ID、QQ号及调试开关
 */
public class StatConfig {

    private static String appKey = null;
    private static String installChannel = null;
    private static String customUserId = null;
    private static String qq = null;
    private static boolean debugEnable = false;

    // 未指定长度时，错误信息等上报内容的最大长度
    private static int maxReportEventLength = 4096;

    public static String getAppKey(Context context) {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        StatConfig.appKey = appKey;
    }

    public static String getInstallChannel(Context context) {
        return installChannel;
    }

    public static void setInstallChannel(String installChannel) {
        StatConfig.installChannel = installChannel;
    }

    public static String getCustomUserId(Context context) {
        return customUserId;
    }

    public static void setCustomUserId(String customUserId) {
        StatConfig.customUserId = customUserId;
    }

    public static String getQQ() {
        return qq;
    }

    public static void setQQ(String qq) {
        StatConfig.qq = qq;
    }

    public static int getMaxReportEventLength() {
        return maxReportEventLength;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setDebugEnable(boolean debugEnable) {
        StatConfig.debugEnable = debugEnable;
        // Also switches the shared logger, so debug and info lines are written only while this
        // flag is on.
        StatCommonUtil.getLogger().setDebugEnable(debugEnable);
    }

    /**
     * 本设备上保存的mid，没有时返回null
     */
    public static String getLocalMidOnly(Context context) {
        // Reads the "mid" key from the StatPreferences file; null is the default when the key is
        // absent.
        return StatPreferences.getString(context, "mid", null);
    }
}
