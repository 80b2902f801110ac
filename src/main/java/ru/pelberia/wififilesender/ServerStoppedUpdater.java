/*
 * Runs once the accept loop has ended: disables Stop and re-enables Send on the UI thread.
 */
package ru.pelberia.wififilesender;

class ServerStoppedUpdater implements Runnable {
    final FileReceiverThread receiver;

    ServerStoppedUpdater(FileReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.stopButton.setEnabled(false);
        receiver.activity.sendButton.setEnabled(true);
    }
}
