/*
 * After each connection ends, disables Stop and re-enables Send on the UI thread.
 */
package ru.pelberia.wififilesender;

class ReceiveFinishedUpdater implements Runnable {
    final FileReceiverThread receiver;

    ReceiveFinishedUpdater(FileReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.stopButton.setEnabled(false);
        receiver.activity.sendButton.setEnabled(true);
    }
}
