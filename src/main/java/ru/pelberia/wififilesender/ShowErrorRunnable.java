/*
 * Shows a network failure from FileSendThread in an alert on the UI thread. The alert body joins
 * the exception's toString, the text " (2): " and the exception's message.
 */
package ru.pelberia.wififilesender;

import java.io.IOException;

class ShowErrorRunnable implements Runnable {
    final FileSendThread sender;
    private final IOException error;

    ShowErrorRunnable(FileSendThread sender, IOException error) {
        this.sender = sender;
        this.error = error;
    }

    @Override
    public void run() {
        sender.activity.showAlert(sender.activity.getString(R.string.str_exception), error.toString() + " (2): " + error.getMessage(),
            "Ok");
    }
}
