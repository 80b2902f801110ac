/*
 * When a connection is accepted, enables Stop and disables Send on the UI thread, so the receive
 * can be stopped but no send can start.
 */
package ru.pelberia.wififilesender;

class ReceivingStartedUpdater implements Runnable {
    final FileReceiverThread receiver;

    ReceivingStartedUpdater(FileReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.stopButton.setEnabled(true);
        receiver.activity.sendButton.setEnabled(false);
    }
}
