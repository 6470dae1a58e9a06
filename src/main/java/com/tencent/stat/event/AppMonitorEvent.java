/*
 * Turns one StatAppMonitor sample into a MONITOR_STAT report. The constructor keeps a private
 * clone, so later changes to the caller's monitor do not alter this event. fillBody writes the
 * monitor's fields, then the app version, operator and network name, after the common fields.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.StatCommonUtil;
import com.tencent.stat.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMonitorEvent extends StatEvent {

    private StatAppMonitor monitor = null;
    /**
     * Both statics are shared by every instance and looked up on the first fillBody that finds
     * them null. A null lookup result is retried on the next call, while a non-null one is kept
     * for the life of the process.
     */
    private static String operatorName = null;
    private static String appVersionName = null;

    public AppMonitorEvent(Context ctx, int sessionId,
                           StatAppMonitor statAppMonitor, StatSpecifyReportedInfo ssri) {
        super(ctx, sessionId, ssri);
        this.monitor = statAppMonitor.clone();
    }

    @Override
    public EventType getEventType() {
        return EventType.MONITOR_STAT;
    }

    @Override
    public boolean fillBody(JSONObject json) throws JSONException {
        if (this.monitor == null) {
            return false;
        }

        json.put("na", this.monitor.getInterfaceName());
        json.put("rq", this.monitor.getReqSize());
        json.put("rp", this.monitor.getRespSize());
        json.put("rt", this.monitor.getResultType());
        json.put("tm", this.monitor.getMillisecondsConsume());
        json.put("rc", this.monitor.getReturnCode());
        json.put("sp", this.monitor.getSampling());

        if (AppMonitorEvent.appVersionName == null) {
            AppMonitorEvent.appVersionName = StatCommonUtil.getAppVersion(this.context);
        }

        Util.jsonPut(json, "av", AppMonitorEvent.appVersionName);
        if (AppMonitorEvent.operatorName == null) {
            AppMonitorEvent.operatorName = StatCommonUtil.getOperator(this.context);
        }
        Util.jsonPut(json, "op", AppMonitorEvent.operatorName);
        // The network name is read again for every event rather than cached like the two values
        // above.
        json.put("cn", StatCommonUtil.getNetworkName(context));
        return true;
    }
}
