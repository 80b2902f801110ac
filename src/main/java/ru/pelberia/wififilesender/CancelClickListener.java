/*
 * Handles the Cancel button of the preparation progress dialog. Clearing the sender's running flag
 * makes FileSendThread's scan loops stop, and the transfer is then reported as canceled instead of
 * connecting.
 */
package ru.pelberia.wififilesender;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final PrepareProgressRunnable task;

    CancelClickListener(PrepareProgressRunnable task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.sender.running = false;
        dialog.cancel();
    }
}
