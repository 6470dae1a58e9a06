/*
 * Runnable that calls the client's doReportLocation with the report option stored on the
 * HeartbeatReceiver that posted it.
 */
package com.tencent.stat.lbs;

class HeartbeatTask implements Runnable {
    final HeartbeatReceiver receiver;

    HeartbeatTask(HeartbeatReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.client.doReportLocation(receiver.option);
    }
}
