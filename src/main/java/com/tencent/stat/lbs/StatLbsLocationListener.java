package com.tencent.stat.lbs;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

class StatLbsLocationListener
  implements LocationListener
{
  private String tag = "";
  final StatLbsClient client;

  public StatLbsLocationListener(StatLbsClient client, String tag) {
    this.client = client;
    this.tag = tag;
  }

  public void onStatusChanged(String provider, int status, Bundle extras) {
    StatLbsClient.logger.i(this.tag + " onStatusChanged status:" + status + ",extras:" + extras + ", provider:" + provider);

    // Only these three statuses are logged; any other value falls through silently.
    switch (status)
    {
    case LocationProvider.OUT_OF_SERVICE:
      StatLbsClient.logger.i("当前GPS状态为服务区外状态");
      break;
    case LocationProvider.TEMPORARILY_UNAVAILABLE:
      StatLbsClient.logger.i("当前GPS状态为暂停服务状态");
      break;
    case LocationProvider.AVAILABLE:
      StatLbsClient.logger.i("当前GPS状态为可见状态");
    }
  }

  public void onProviderEnabled(String provider)
  {
    StatLbsClient.logger.d(this.tag + " onProviderEnabled provider:" + provider);
  }

  public void onProviderDisabled(String provider)
  {
    StatLbsClient.logger.d(this.tag + " onProviderDisabled provider:" + provider);
  }

  public void onLocationChanged(Location location)
  {
    // Null locations are skipped and do not advance the count.
    if (location != null) {
      StatLbsClient.logger.i(this.tag + " onLocationChanged location:" + location.getLatitude() + "," + location.getLongitude() + "," + location.getTime() + "==?" + System.currentTimeMillis());

      // The latest fix is stored before counting, so a triggered report uses this location.
      this.client.lastLocation = location;

      // Report on every third location update.
      this.client.state++;
      // The counter is shared through the client, so every listener built on the same client adds
      // to one count toward the every-third report.
      if (this.client.state % 3 == 0)
        this.client.reportLocation(null);
    }
  }
}
