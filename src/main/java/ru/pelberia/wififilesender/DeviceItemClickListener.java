/*
 * Starts a Wi-Fi Direct connection to the peer tapped in the device list, showing a cancellable
 * progress dialog while the connection is made.
 */
package ru.pelberia.wififilesender;

import android.app.ProgressDialog;
import android.net.wifi.p2p.WifiP2pConfig;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.HashMap;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final WiFiDirectActivity activity;

    DeviceItemClickListener(WiFiDirectActivity activity) {
        this.activity = activity;
    }

    // User clicked on selected device
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (activity.connected) {
            Toast.makeText(activity, R.string.wfd_already_connected, Toast.LENGTH_LONG).show();
        } else {
            // The dialog is stored on the activity so that ConnectActionListener can dismiss it on
            // failure, and its cancel listener aborts the connect.
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(activity.getString(R.string.wfd_connecting));
            activity.progressDialog.setOnCancelListener(new ConnectCancelListener(this));
            activity.progressDialog.show();
            // Each peer entry is a HashMap whose "address" key holds the device address passed to
            // the connect config.
            HashMap item = (HashMap) activity.peers.get(position);
            WifiP2pConfig config = new WifiP2pConfig();
            config.deviceAddress = (String) item.get("address");
            activity.p2pManager.connect(activity.p2pChannel, config, new ConnectActionListener(this));
        }
        // busy is set on both branches, including when a connection already exists and nothing is
        // started.
        activity.busy = true;
    }
}
