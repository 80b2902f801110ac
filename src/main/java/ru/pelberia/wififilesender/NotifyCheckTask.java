package ru.pelberia.wififilesender;

import java.util.TimerTask;

/**
 * Broadcasts "notify" every second until a peer address is filled in. It then enables connecting
 * and stops the timer.
 */
class NotifyCheckTask extends TimerTask {
    final MulticastSetupThread setupThread;

    NotifyCheckTask(MulticastSetupThread setupThread) {
        this.setupThread = setupThread;
    }

    @Override
    public void run() {
        if (setupThread.activity.remoteAddressInput.getText().length() > 0) {
            setupThread.activity.runOnUiThread(new EnableButtonRunnable(this));
            setupThread.activity.discoveryTimer.cancel();
        } else {
            MainActivity.sendMessage(setupThread.activity, "notify");
        }
    }
}
