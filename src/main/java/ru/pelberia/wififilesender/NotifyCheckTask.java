/*
 * Timer task run every second by MulticastSetupThread. While the recipient field is empty it
 * broadcasts a notify request. Once the field is filled, it enables the refresh button and cancels
 * the timer, which ends the polling.
 */
package ru.pelberia.wififilesender;

import java.util.TimerTask;

class NotifyCheckTask extends TimerTask {
    final MulticastSetupThread setupThread;

    NotifyCheckTask(MulticastSetupThread setupThread) {
        this.setupThread = setupThread;
    }

    @Override
    public void run() {
        if (setupThread.activity.recipientIpEdit.getText().length() > 0) {
            setupThread.activity.runOnUiThread(new EnableButtonRunnable(this));
            setupThread.activity.discoveryTimer.cancel();
        } else {
            setupThread.activity.startRequest("notify");
        }
    }
}
