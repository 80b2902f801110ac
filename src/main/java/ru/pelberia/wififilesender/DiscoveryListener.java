/*
 * Result callback for a Wi-Fi Direct peer discovery request. A failure shows a toast with the
 * reason code and closes the discovery dialog if it is open. On success the dialog stays up until
 * PeerListUpdater closes it when peers arrive.
 */
package ru.pelberia.wififilesender;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

class DiscoveryListener implements WifiP2pManager.ActionListener {

    final WiFiDirectActivity activity;

    DiscoveryListener(WiFiDirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int reasonCode) {
        Toast.makeText(activity, String.format(activity.getString(R.string.wfd_discovering_error), reasonCode), Toast.LENGTH_SHORT).show();

        if (activity.discoveryDialog != null && activity.discoveryDialog.isShowing()) {
            activity.discoveryDialog.dismiss();
        }
    }

    @Override
    public void onSuccess() {
        // Do nothing.
    }
}
