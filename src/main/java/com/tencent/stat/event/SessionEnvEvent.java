/*
 * Reports the session environment. The constructor snapshots device info through StatCommonInfo.
 * fillBody adds the user type, the given config and the ncts flag, then that snapshot under "ev"
 * and any extras under "eva".
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.StatCommonInfo;
import com.tencent.stat.common.StatCommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEnvEvent extends StatEvent {
    private StatCommonInfo commonInfo;
    private JSONObject config = null;

    public SessionEnvEvent(Context ctx, int sessionId, JSONObject config) {
        this(ctx, sessionId, config, null);
    }

    public SessionEnvEvent(Context ctx, int sessionId, JSONObject config, StatSpecifyReportedInfo ssri) {
        super(ctx, sessionId, ssri);
        // Created at construction rather than in fillBody, so terminal type and network name are
        // captured when the event is made, and the shared SystemInfo exists before addInfo reads
        // it.
        commonInfo = new StatCommonInfo(ctx);
        this.config = config;
    }

    @Override
    public EventType getEventType() {
        return EventType.SESSION_ENV;
    }

    @Override
    public boolean fillBody(JSONObject json) throws JSONException {

        if (null != userInfo) {
            json.put("ut", userInfo.getUserType());
        }

        if (config != null) {
            json.put("cfg", this.config);
        }

        if (StatCommonUtil.isNctsEnabled(this.context)) {
            json.put("ncts", 1);
        }
        commonInfo.addInfo(json, null);
        return true;
    }

}
