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
        switch (msg.what) {
            case 2: // request
                StatLbsRequestOption option = (StatLbsRequestOption) msg.obj;
                client.handleRequest(option);
                break;
            case 4: // stop
                client.stopLocationUpdates();
                break;
            case 5: // report
                StatLbsReportOption option2 = (StatLbsReportOption) msg.obj;
                client.doReportLocation(option2);
                break;
            case 6: // stop report
                client.stopReporting();
                break;
            case 1: // register
                JSONObject jobj = (JSONObject) msg.obj;
                try {
                    StatUser user = (StatUser) jobj.get("user");
                    StatLbsRegisterOption option4 = (StatLbsRegisterOption) jobj.opt("option");
                    client.handleRegister(user, option4);
                } catch (JSONException e) {
                    StatLbsClient.logger.w(e);
                }
                break;
            case 0: // clear
                StatLbsClearOption option3 = (StatLbsClearOption) msg.obj;
                client.handleClear(option3);
                break;
            case 3: // gps
                StatLbsOption option5 = (StatLbsOption) msg.obj;
                client.startGpsUpdates(option5);
                break;
            case 7: // query
                StatLbsQueryOption option6 = (StatLbsQueryOption) msg.obj;
                client.doQueryLocations(option6);
                break;
            case 8: // schedule report
                StatLbsReportOption option7 = (StatLbsReportOption) msg.obj;
                client.scheduleReport(option7);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

}
