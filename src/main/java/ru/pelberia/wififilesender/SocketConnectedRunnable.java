/*
 * Enables the stop button. It touches a view, so it must run on the UI thread, and it reaches the
 * activity through the sender.
 */
package ru.pelberia.wififilesender;

/**
 * Enables the stop button once the sender is connected. ResetButtonsRunnable disables it after.
 */
class SocketConnectedRunnable implements Runnable {
    final FileSendThread sender;

    SocketConnectedRunnable(FileSendThread sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.activity.stopButton.setEnabled(true);
    }
}
