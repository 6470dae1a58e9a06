/*
 * Receives Android location-provider callbacks, logs provider status and enable or disable events
 * under a caller-supplied tag, and keeps the client's lastLocation pointing at the best fix seen
 * so far. Each non-null Location is compared with the client's current lastLocation through
 * isBetterLocation, and it replaces lastLocation only when that check passes, so lastLocation is
 * shared state that this listener writes and other code reads.
 */
package com.tencent.stat.lbs;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

class GpsLocationListener implements LocationListener {

    /**
     * Client whose lastLocation this listener replaces and whose isBetterLocation decides whether
     * a replacement happens.
     */
    final StatLbsClient client;

    /**
     * Prefix added to every log line, so output from separate listener instances can be
     * distinguished.
     */
    private String tag = "";

    public GpsLocationListener(StatLbsClient client, String tag) {
        this.client = client;
        this.tag = tag;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        StatLbsClient.logger.i(this.tag + " onStatusChanged status:" + status
                + ",extras:" + extras + ", provider:" + provider);
        // Only the three LocationProvider status constants get an extra log line; any other value
        // is recorded only by the general log above.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                StatLbsClient.logger.i("当前GPS状态为服务区外状态");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                StatLbsClient.logger.i("当前GPS状态为暂停服务状态");
                break;
            case LocationProvider.AVAILABLE:
                StatLbsClient.logger.i("当前GPS状态为可见状态");
                break;
            default:
                break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        StatLbsClient.logger.d(this.tag + " onProviderEnabled provider:"
                + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        StatLbsClient.logger.d(this.tag + " onProviderDisabled provider:"
                + provider);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix returns early, so it never reaches isBetterLocation and never clears
        // lastLocation.
        if (location == null) {
            return;
        }

        StatLbsClient.logger.i(this.tag + " onLocationChanged location:"
                + location.getLatitude() + "," + location.getLongitude() + ","
                + location.getTime() + "==?" + System.currentTimeMillis());

        // lastLocation can be null here, for example before the first fix or after
        // GpsStatusListener clears it on GPS_EVENT_STOPPED.
        if (client.isBetterLocation(location, client.lastLocation)) {

            // 只有更优的位置才会被保留
            client.lastLocation = location;
        }
    }

}
