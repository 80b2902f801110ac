/*
 * Rebuilds the activity's peer list each time the Wi-Fi Direct framework delivers peers;
 * WifiP2pReceiver requests them on every peers-changed broadcast. Each device becomes a map with
 * the keys name, address and status. The status is a localized string chosen from the device's
 * state code. The adapter is then told the data changed, and the discovery dialog is closed if it
 * is showing.
 */
package ru.pelberia.wififilesender;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.HashMap;

class PeerListUpdater implements WifiP2pManager.PeerListListener {
    final WifiP2pReceiver receiver;

    PeerListUpdater(WifiP2pReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peersList) {
        // The list is cleared first, so peers that have gone away are dropped instead of staying
        // beside the new entries.
        receiver.activity.peers.clear();

        for (WifiP2pDevice device : peersList.getDeviceList()) {
            HashMap<String, String> informationMap = new HashMap<>();
            informationMap.put("name", device.deviceName);
            informationMap.put("address", device.deviceAddress);

            int statusRes;
            switch (device.status) {
                case WifiP2pDevice.AVAILABLE:
                    statusRes = R.string.wfd_device_status_available;
                    break;
                case WifiP2pDevice.CONNECTED:
                    statusRes = R.string.wfd_device_status_connected;
                    break;
                case WifiP2pDevice.INVITED:
                    statusRes = R.string.wfd_device_status_invited;
                    break;
                case WifiP2pDevice.FAILED:
                    statusRes = R.string.wfd_device_status_failed;
                    break;
                case WifiP2pDevice.UNAVAILABLE:
                    statusRes = R.string.wfd_device_status_unavailable;
                    break;
                default:
                    // Any state code outside the five listed shows the unknown status.
                    statusRes = R.string.wfd_device_status_unknown;
                    break;
            }

            informationMap.put("status", receiver.activity.getString(statusRes));
            receiver.activity.peers.add(informationMap);
        }

        // peerAdapter presents the peers list, so it is notified only after every entry is in
        // place.
        receiver.activity.peerAdapter.notifyDataSetChanged();

        // Search Complete. Dismiss Dialog
        if (receiver.activity.discoveryDialog != null && receiver.activity.discoveryDialog.isShowing()) {
            receiver.activity.discoveryDialog.dismiss();
        }
    }
}
