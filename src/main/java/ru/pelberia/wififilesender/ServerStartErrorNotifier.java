/*
 * Reports on the UI thread that FileReceiverThread could not open its listening socket; by the
 * time this runs, the thread has already returned.
 */
package ru.pelberia.wififilesender;

import java.io.IOException;

class ServerStartErrorNotifier implements Runnable {
    /**
     * <p>Holds error instance.</p>
     */
    private final IOException exception;
    /**
     * <p>Associated file receiver instance.</p>
     */
    final FileReceiverThread receiver;

    /**
     * <p>Constructor sets error object and associated receiver instance.</p>
     *
     * @param receiver  receiver instance
     * @param exception error instance
     */
    ServerStartErrorNotifier(FileReceiverThread receiver, final IOException exception) {
        this.receiver = receiver;
        this.exception = exception;
    }

    /**
     * <p>Shows corresponding dialog with info.</p>
     */
    @Override
    public void run() {
        receiver.activity.showStatus(R.string.str_cannot_start_server);
        // "(1)" marks a failure to create the server socket, as opposed to "(2)" from
        // ServerSocketErrorNotifier; the status is set before the alert is shown.
        receiver.activity.showAlert(receiver.activity.getString(R.string.str_exception), exception.toString() + " (1): " + exception.getMessage(), "Ok");
    }
}
