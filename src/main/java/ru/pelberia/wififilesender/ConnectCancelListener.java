/*
 * Cancels the pending Wi-Fi Direct connect when the user cancels the connecting dialog.
 */
package ru.pelberia.wififilesender;

import android.content.DialogInterface;

class ConnectCancelListener implements DialogInterface.OnCancelListener {
    final DeviceItemClickListener parent;

    ConnectCancelListener(DeviceItemClickListener parent) {
        this.parent = parent;
    }

    // Connect window canceled
    @Override
    public void onCancel(DialogInterface dialog) {
        // A null listener is passed, so the outcome of the cancel is not observed.
        parent.activity.p2pManager.cancelConnect(parent.activity.p2pChannel, null);
    }
}
