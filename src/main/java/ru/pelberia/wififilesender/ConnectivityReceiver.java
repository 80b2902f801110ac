/*
 * Passes connectivity broadcasts to MainActivity, first refreshing the address shown and then
 * restarting discovery.
 */
package ru.pelberia.wififilesender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On each connectivity change, shows the current address and restarts discovery.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Holds the activity itself, so the receiver works only while that activity exists.
     */
    final MainActivity activity;

    ConnectivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateIpDisplay();
        activity.restartMulticast();
    }
}
