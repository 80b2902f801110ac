/*
 * Runs on the UI thread once scanning finishes without a cancel. It closes the preparation
 * progress dialog just before connecting.
 */
package ru.pelberia.wififilesender;

class DismissProgressRunnable implements Runnable {
    final FileSendThread sender;

    DismissProgressRunnable(FileSendThread sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.progressDialog.cancel();
    }
}
