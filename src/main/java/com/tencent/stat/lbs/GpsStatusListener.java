/*
 * Logs GPS engine events for a client and sets the client's lastLocation to null when the engine
 * stops. After that, the next fix GpsLocationListener receives is compared against null instead of
 * a stale location.
 */
package com.tencent.stat.lbs;

import android.location.GpsStatus;

class GpsStatusListener implements GpsStatus.Listener {

    final StatLbsClient client;

    GpsStatusListener(StatLbsClient client) {
        this.client = client;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                StatLbsClient.logger.d("GpsStatus.GPS_EVENT_FIRST_FIX");
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                StatLbsClient.logger.d("GpsStatus.GPS_EVENT_SATELLITE_STATUS");
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                StatLbsClient.logger.d("GpsStatus.GPS_EVENT_STARTED");
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                StatLbsClient.logger.d("GpsStatus.GPS_EVENT_STOPPED");
                // Clearing here drops the previous fix once GPS stops delivering.
                client.lastLocation = null;
                break;
            default:
                break;
        }
    }

}
