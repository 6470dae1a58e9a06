/*
 * Builds a network monitoring event that carries the carrier operator, the network name read at
 * construction and an optional sampling string. The operator is looked up only once and then
 * shared by every instance through a static field.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.common.Util;
import com.tencent.stat.common.StatCommonUtil;

import org.json.JSONObject;

public class NetworkMonitorEvent extends StatEvent {
    private static String operatorName = null;
    private String networkName = null;
    private String sampling = null;

    /**
     * The value is read only when the body is filled, so it can be set at any point before that.
     */
    public void setSampling(String sampling) {
        this.sampling = sampling;
    }

    public NetworkMonitorEvent(Context context, int sessionId) {
        super(context, sessionId);
        this.networkName = StatCommonUtil.getNetworkName(context);
        // The operator is cached statically once; the network name is read per event.
        if (operatorName == null)
            operatorName = StatCommonUtil.getOperator(this.context);
    }

    @Override
    public boolean fillBody(JSONObject jsonObject) {
        Util.jsonPut(jsonObject, "op", operatorName);
        Util.jsonPut(jsonObject, "cn", networkName);
        // Sampling is put without a null check, so it stays null until setSampling is called;
        // org.json's put with a null value removes the key instead of storing it.
        jsonObject.put("sp", sampling);
        return true;
    }

    @Override
    public EventType getEventType() {
        return EventType.NETWORK_MONITOR;
    }
}
