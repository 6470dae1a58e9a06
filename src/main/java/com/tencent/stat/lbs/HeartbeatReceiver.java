/*
 * On each broadcast, posts a HeartbeatTask to the client's handler, so the location report runs on
 * that handler's thread and not inside onReceive. The report uses the option given at
 * construction.
 */
package com.tencent.stat.lbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HeartbeatReceiver extends BroadcastReceiver {

    final StatLbsClient client;

    final StatLbsReportOption option;

    HeartbeatReceiver(StatLbsClient client, StatLbsReportOption option) {
        this.client = client;
        this.option = option;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StatLbsClient.logger.i("hearbeat onReceive:" + intent);
        client.handler.post(new HeartbeatTask(this));
    }

}
