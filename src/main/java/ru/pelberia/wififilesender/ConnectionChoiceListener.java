/*
 * Acts on the item picked in the connection-type dialog. With wifiMode, 0 opens
 * WiFiDirectActivity, 1 joins a Wi-Fi network, 2 starts the hotspot and 3 closes the dialog.
 * Without it, every choice moves down one place: 0 joins Wi-Fi, 1 starts the hotspot and 2 closes.
 */
package ru.pelberia.wififilesender;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

class ConnectionChoiceListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    /**
     * True when the list begins with a Wi-Fi Direct item, which shifts every other choice down one
     * index.
     */
    private final boolean wifiMode;

    ConnectionChoiceListener(MainActivity activity, boolean wifiMode) {
        this.activity = activity;
        this.wifiMode = wifiMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (wifiMode && which == 0) {
            Intent intent = new Intent(activity, WiFiDirectActivity.class);
            activity.startActivityForResult(intent, 2);
            return;
        }

        // && binds tighter than ||, so this reads (wifiMode && which == 1) || which == 0. In
        // wifiMode, which 0 has already returned above.
        if (wifiMode && which == 1 || which == 0) {
            activity.wifiRestoreMode = 1;
            // The hotspot is switched off before client Wi-Fi is turned on.
            activity.setWifiApEnabled(false);
            activity.setWifiEnabled(true);

            // The hint to pick a network appears unless the SuggestChooseWiFi preference is false;
            // a missing preference counts as true.
            if (activity.prefs.getBoolean("SuggestChooseWiFi", true)) {
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                adb.setTitle(R.string.app_name);
                adb.setMessage(R.string.suggest_choose_wifi);
                adb.setPositiveButton(android.R.string.yes, new OpenWifiSettingsListener(this));
                adb.setNegativeButton(android.R.string.no, null);
                adb.show();
            }
            return;
        }

        if (wifiMode && which == 2 || which == 1) {
            activity.wifiRestoreMode = 2;
            activity.setWifiApEnabled(true);
            return;
        }

        if (wifiMode && which == 3 || which == 2) {
            dialog.dismiss();
        }
    }
}
