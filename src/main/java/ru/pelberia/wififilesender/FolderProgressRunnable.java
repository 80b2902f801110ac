/*
 * Runs on the UI thread after each selected folder is fully scanned. It advances the preparation
 * dialog by one step.
 */
package ru.pelberia.wififilesender;

class FolderProgressRunnable implements Runnable {
    final FileSendThread sender;

    FolderProgressRunnable(FileSendThread sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.progressDialog.setProgress(sender.progressDialog.getProgress() + 1);
    }
}
