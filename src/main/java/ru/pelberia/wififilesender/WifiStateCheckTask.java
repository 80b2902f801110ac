/*
 * Polls the hotspot state and acts only on changes. When the access point turns on or off, it
 * refreshes the IP display on the UI thread. When readiness flips, it restarts multicast;
 * readiness means the access point is on and hasArpClients() is true.
 */
package ru.pelberia.wififilesender;

import java.util.TimerTask;

class WifiStateCheckTask extends TimerTask {
    final MainActivity activity;

    WifiStateCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean apEnabled = activity.getWifiApState() == WifiApState.WIFI_AP_STATE_ENABLED;
        // && short-circuits, so hasArpClients() is not called while the access point is off.
        boolean readyState = apEnabled && activity.hasArpClients();

        if (apEnabled != activity.wifiApEnabled) {
            activity.wifiApEnabled = apEnabled;
            activity.runOnUiThread(new UpdateUiRunnable(this));
        }

        if (readyState != activity.wifiConnected) {
            activity.wifiConnected = readyState;
            activity.restartMulticast();
        }
    }
}
