/*
 * Handles the Yes button of the pick-a-network hint. It opens the system Wi-Fi network picker,
 * reaching the activity through the ConnectionChoiceListener that built the dialog.
 */
package ru.pelberia.wififilesender;

import android.content.DialogInterface;
import android.content.Intent;

class OpenWifiSettingsListener implements DialogInterface.OnClickListener {
    final ConnectionChoiceListener parent;

    OpenWifiSettingsListener(ConnectionChoiceListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
    }
}
