/*
 * Receives Wi-Fi Direct connection info and, on the client side of the group, starts sending to
 * the group owner. The owner's address is written into the activity's recipient field, and a
 * SendDataThread is started with the local IP text and that address.
 */
package ru.pelberia.wififilesender;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;
import android.util.Log;

class ConnectionInfoHandler implements WifiP2pManager.ConnectionInfoListener {
    /**
     * <p>Helper that holds the activity.</p>
     */
    final NetworkAdHelper helper;

    /**
     * <p>Constructor sets the helper that holds the activity.</p>
     *
     * @param helper helper that holds the activity
     */
    ConnectionInfoHandler(NetworkAdHelper helper) {
        this.helper = helper;
    }

    /**
     * <p>Retrieves IP of the group owner and creates sender thread
     * instance.</p>
     *
     * @param info connection info
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        try {
            // Only the non-owner side sends; when this device is the group owner the callback does
            // nothing.
            if (!info.isGroupOwner) {
                String ip = info.groupOwnerAddress.getHostAddress();
                if (!TextUtils.isEmpty(ip)) {
                    helper.activity.recipientIpEdit.setText(ip);
                    Log.d("WiFiFileSender", "Direct");
                    Thread thread = new SendDataThread(helper.activity, helper.activity.ipText.getText().toString(), ip, false);
                    thread.start();
                }
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }
}
