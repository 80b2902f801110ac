/*
 * Result callback for the Wi-Fi Direct connect request started by DeviceItemClickListener.
 */
package ru.pelberia.wififilesender;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

class ConnectActionListener implements WifiP2pManager.ActionListener {
    final DeviceItemClickListener parent;

    ConnectActionListener(DeviceItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(int reason) {
        // On failure the connecting dialog is dismissed only if it exists and is still showing,
        // then a short error toast appears; on success nothing is done here and the dialog stays.
        if ((parent.activity.progressDialog != null) && (parent.activity.progressDialog.isShowing())) {
            parent.activity.progressDialog.dismiss();
        }
        Toast.makeText(parent.activity, R.string.wfd_connection_error, Toast.LENGTH_SHORT).show();
    }
}
