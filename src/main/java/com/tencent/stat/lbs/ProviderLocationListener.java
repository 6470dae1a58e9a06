/*
 * Receives Android location callbacks, prefixes each log line with the provider tag, and passes
 * each non-null fix to the shared client. The listener stores the fix in the client's lastLocation
 * and increments the client's state counter, and it calls the client's stopLocationUpdates
 * whenever that counter reaches a multiple of three.
 */
package com.tencent.stat.lbs;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

class ProviderLocationListener implements LocationListener {
    private String tag;
    final StatLbsClient client;

    /**
     * The provider string is only used as a log prefix; it does not filter which callbacks arrive.
     */
    public ProviderLocationListener(StatLbsClient statLbsClient, String provider) {
        this.client = statLbsClient;
        this.tag = provider;
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        StatLbsClient.logger.i(this.tag + " onStatusChanged status:" + status + ",extras:" + extras + ", provider:" + provider);
        // Any other code gets only the first log line.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                StatLbsClient.logger.i("当前GPS状态为服务区外状态");
                return;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                StatLbsClient.logger.i("当前GPS状态为暂停服务状态");
                return;
            case LocationProvider.AVAILABLE:
                StatLbsClient.logger.i("当前GPS状态为可见状态");
                return;
            default:
                return;
        }
    }

    public void onProviderEnabled(String provider) {
        StatLbsClient.logger.d(this.tag + " onProviderEnabled provider:" + provider);
    }

    public void onProviderDisabled(String provider) {
        StatLbsClient.logger.w(this.tag + " onProviderDisabled provider:" + provider);
    }

    public void onLocationChanged(Location location) {
        // Null fixes are skipped, so they neither replace lastLocation nor advance the counter.
        if (location != null) {
            StatLbsClient.logger.i(this.tag + " onLocationChanged location:" + location.getLatitude() + "," + location.getLongitude() + "," + location.getTime() + "==?" + System.currentTimeMillis());
            this.client.lastLocation = location;
            // The counter lives on the client, so it keeps growing across calls; when it goes from
            // 5 to 6, 6 % 3 is 0 and stopLocationUpdates runs.
            this.client.state++;
            // every third location update triggers the client
            if (this.client.state % 3 == 0) {
                this.client.stopLocationUpdates();
            }
        }
    }

}
