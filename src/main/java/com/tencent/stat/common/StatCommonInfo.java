package com.tencent.stat.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class StatCommonInfo {

    private static StatLogger logger = StatCommonUtil.getLogger();

    static SystemInfo systemInfo = null;

    Integer terminalType = null;

    String networkName = null;
    private static JSONObject extraInfo = new JSONObject();

    /**
     * Adds the <code>extras</code> to the final MTA request. The extras are added as the <code>eva</code> JSON object.
     * 
     * @param ctx
     * @param extras
     *            key-value pair to add to the request
     * @throws JSONException
     */
    public static void putExtras(Context ctx, Map<String, String> extras) throws JSONException {

        if (extras == null) return;

        // Iterating over a copy means a caller changing its own map while this loop runs cannot
        // break the iteration.
        Map<String, String> extrasCopy = new HashMap<String, String>(extras);
        for (Map.Entry<String, String> entry : extrasCopy.entrySet()) {
            // Keys pile up in one static object shared by every request; a repeated key overwrites
            // the earlier value and nothing here ever removes one.
            extraInfo.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Synchronized so that threads racing on first use still create only one SystemInfo, built on
     * the application context.
     */
    static synchronized SystemInfo getSystemInfo(Context context) {
        if (null == systemInfo) {
            systemInfo = new SystemInfo(context.getApplicationContext());
        }
        return systemInfo;
    }

    /**
     * Any failure is logged and swallowed, leaving terminalType and networkName null; addInfo then
     * leaves out "tn" and "cn".
     */
    public StatCommonInfo(Context context) {
        try {
            getSystemInfo(context);

            terminalType = StatCommonUtil.getTagNumber(context.getApplicationContext());
            networkName = StatCommonUtil.getNetworkName(context);
        } catch (Throwable e) {
            logger.e(e);
        }
    }

    /**
     * With a null thread the options go in as the nested "ev" object; otherwise the same options
     * go in as a string under "errkv".
     */
    public void addInfo(JSONObject json, Thread thread) throws JSONException {
        JSONObject jsonOption = new JSONObject();
        try {
            // The system info is static and filled in by any earlier constructor call; if none
            // succeeded, its fields are left out.
            if (null != systemInfo) {
                systemInfo.fillSystemInfo(jsonOption);
            }

            Util.jsonPut(jsonOption, "cn", networkName);

            if (null != terminalType) jsonOption.put("tn", terminalType);

            if (thread == null) {
                json.put("ev", jsonOption);
            } else {
                json.put("errkv", jsonOption.toString());
            }

            if (extraInfo != null && extraInfo.length() > 0) {
                json.put("eva", extraInfo);
            }
        } catch (Throwable t) {
            logger.e(t);
        }

    }
}
