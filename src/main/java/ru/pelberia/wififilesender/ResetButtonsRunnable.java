/*
 * Restores the idle buttons on the UI thread after a transfer attempt, whatever its outcome: send
 * enabled and stop disabled.
 */
package ru.pelberia.wififilesender;

class ResetButtonsRunnable implements Runnable {
    final FileSendThread sender;

    ResetButtonsRunnable(FileSendThread sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.activity.sendButton.setEnabled(true);
        sender.activity.stopButton.setEnabled(false);
    }
}
