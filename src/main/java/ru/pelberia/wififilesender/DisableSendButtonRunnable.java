/*
 * Runs on the UI thread once a transfer starts connecting. It disables the send button until
 * ResetButtonsRunnable enables it again.
 */
package ru.pelberia.wififilesender;

class DisableSendButtonRunnable implements Runnable {
    final FileSendThread sender;

    DisableSendButtonRunnable(FileSendThread sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.activity.sendButton.setEnabled(false);
    }
}
