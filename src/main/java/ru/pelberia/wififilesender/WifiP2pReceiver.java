/*
 * Reacts to Wi-Fi Direct broadcasts for WiFiDirectActivity. When Wi-Fi Direct turns on, it starts
 * peer discovery. On a peers change it asks the manager for the current list, which
 * PeerListUpdater receives. On a connection change it updates the activity's connected flag. busy
 * links the two connection cases: a disconnect sets it, and the next connected broadcast then
 * closes the progress dialog, shows a toast and finishes the activity.
 */
package ru.pelberia.wififilesender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;
import android.widget.Toast;

class WifiP2pReceiver extends BroadcastReceiver {
    final WiFiDirectActivity activity;

    WifiP2pReceiver(WiFiDirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            Log.d("WiFiFileSender", "WIFI_P2P_STATE_CHANGED_ACTION");
            // -1 stands for a missing extra, and it is handled like any state other than enabled.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                Log.d("WiFiFileSender", "Wifi Direct On");
                activity.startDiscovery();
            } else {
                Log.d("WiFiFileSender", "Wifi Direct Off");
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            Log.d("WiFiFileSender", "WIFI_P2P_PEERS_CHANGED_ACTION");
            activity.p2pManager.requestPeers(activity.p2pChannel, new PeerListUpdater(this));
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            Log.d("WiFiFileSender", "WIFI_P2P_CONNECTION_CHANGED_ACTION");
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // A broadcast without network info is ignored and changes neither flag.
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    activity.connected = true;
                    // The progress dialog is closed on every connection, whether or not busy is
                    // set.
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    // Within this receiver, busy is only set by the disconnect branch, so a
                    // connection reported after a disconnect finishes the activity.
                    if (activity.busy) {
                        Toast.makeText(activity, R.string.wfd_connected, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                } else {
                    activity.connected = false;
                    activity.busy = true;
                }
            }
        }
    }
}
