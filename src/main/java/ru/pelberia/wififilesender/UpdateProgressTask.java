/*
 * Copies the sender's byte counters onto the progress bar and must run on the UI thread.
 */
package ru.pelberia.wififilesender;

/**
 * Shows the sender's progress: all bytes sent as progress, the current file's as secondary progress.
 */
class UpdateProgressTask implements Runnable {
    final FileSendThread sender;

    UpdateProgressTask(FileSendThread sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        // Float division keeps the ratio from being truncated to 0 before the multiply: 512 of
        // 2048 bytes gives 0.25 × 100 = 25.
        sender.activity.progressBar.setProgress((int) (((float) sender.bytesSent / (float) sender.totalBytes) * 100));
        sender.activity.progressBar.setSecondaryProgress((int) (((float) sender.fileBytesSent / (float) sender.fileLength) * 100));
    }
}
