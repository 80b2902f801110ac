/*
 * Result callback for a Wi-Fi Direct call on WiFiDirectActivity. Success clears the activity's
 * connected flag and shows a disconnected toast. Failure only shows an error toast and leaves the
 * flag unchanged.
 */
package ru.pelberia.wififilesender;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

class DisconnectListener implements WifiP2pManager.ActionListener {
    final WiFiDirectActivity activity;

    DisconnectListener(WiFiDirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.connected = false;
        Toast.makeText(activity, R.string.wfd_disconnected, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(int errorCode) {
        Toast.makeText(activity, R.string.wfd_disconnecting_error, Toast.LENGTH_SHORT).show();
    }
}
