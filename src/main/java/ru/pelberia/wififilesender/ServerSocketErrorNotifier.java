/*
 * Reports on the UI thread that the server could not start because reading the listening socket's
 * receive buffer size failed.
 */
package ru.pelberia.wififilesender;

import java.net.SocketException;

class ServerSocketErrorNotifier implements Runnable {
    /**
     * <p>Holds error instance.</p>
     */
    private final SocketException exception;
    /**
     * <p>Associated file receiver instance.</p>
     */
    final FileReceiverThread receiver;

    /**
     * <p>Constructor sets receiver and error object instance.</p>
     *
     * @param receiver  receiver instance
     * @param exception error instance
     */
    ServerSocketErrorNotifier(FileReceiverThread receiver, final SocketException exception) {
        this.receiver = receiver;
        this.exception = exception;
    }

    @Override
    public void run() {
        receiver.activity.showStatus(R.string.str_cannot_start_server);
        // The "(2)" tag tells this failure apart from the "(1)" that ServerStartErrorNotifier uses
        // for opening the socket; the alert shows the exception's string and its message.
        receiver.activity.showAlert(receiver.activity.getString(R.string.str_exception), exception.toString() + " (2): " + exception.getMessage(), "Ok");
    }
}
