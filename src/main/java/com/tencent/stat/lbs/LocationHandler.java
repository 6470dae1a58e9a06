/*
 * Runs StatLbsClient operations on the given Looper's thread, one message at a time in posting
 * order. These cover requests, registration, clearing, GPS start and stop, reporting, scheduling
 * and queries. msg.what selects the operation, msg.obj carries its argument, and unknown codes
 * fall through to the base Handler.
 */
package com.tencent.stat.lbs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class LocationHandler extends Handler {

    final StatLbsClient client;

    public LocationHandler(StatLbsClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        StatLbsClient.logger.d("LocationHandler>>handleMessage msg:" + msg);
        // Each case casts msg.obj to the type its operation expects, so a sender that posts a
        // mismatched object causes a ClassCastException on the looper thread.
        switch (msg.what) {
            case StatLbsHandler.MSG_REQUEST:
                client.handleRequest((StatLbsRequestOption) msg.obj);
                break;
            case StatLbsHandler.MSG_STOP_LOCATION_UPDATE:
                client.stopLocationUpdates();
                break;
            case 5: // report
                client.doReportLocation((StatLbsReportOption) msg.obj);
                break;
            case 6: // stop report
                client.stopReporting();
                break;
            case StatLbsHandler.MSG_REGISTER:
                // get throws JSONException when "user" is missing, and that exception is logged
                // and the registration is skipped. opt returns null for a missing "option", which
                // is passed on as null.
                JSONObject registration = (JSONObject) msg.obj;
                try {
                    StatUser user = (StatUser) registration.get("user");
                    StatLbsRegisterOption registerOption = (StatLbsRegisterOption) registration.opt("option");
                    client.handleRegister(user, registerOption);
                } catch (JSONException e) {
                    StatLbsClient.logger.w(e);
                }
                break;
            case StatLbsHandler.MSG_CLEAR:
                client.handleClear((StatLbsClearOption) msg.obj);
                break;
            case StatLbsHandler.MSG_START_LOCATION_UPDATE:
                client.startGpsUpdates((StatLbsOption) msg.obj);
                break;
            case 7: // query
                client.doQueryLocations((StatLbsQueryOption) msg.obj);
                break;
            case 8: // schedule report
                client.scheduleReport((StatLbsReportOption) msg.obj);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

}
