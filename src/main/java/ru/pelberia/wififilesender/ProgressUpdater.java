/*
 * Sets the primary bar to the overall percent and the secondary bar to the current file's percent,
 * using the receiver's counters; e.g. 512 of 2048 bytes gives 25.
 */
package ru.pelberia.wififilesender;

class ProgressUpdater implements Runnable {
    final FileReceiverThread receiver;

    ProgressUpdater(FileReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.progressBar.setProgress((int) (((float) receiver.totalReceived / (float) receiver.totalSize) * 100));
        receiver.activity.progressBar.setSecondaryProgress((int) (((float) receiver.fileBytesReceived / (float) receiver.currentFileSize) * 100));
    }
}
