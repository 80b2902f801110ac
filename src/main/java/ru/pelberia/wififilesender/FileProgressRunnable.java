/*
 * Runs on the UI thread for each selected single file FileSendThread queues. It advances the
 * preparation dialog by one step.
 */
package ru.pelberia.wififilesender;

class FileProgressRunnable implements Runnable {
    final FileSendThread sender;

    FileProgressRunnable(FileSendThread sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.progressDialog.setProgress(sender.progressDialog.getProgress() + 1);
    }
}
