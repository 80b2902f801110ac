package ru.pelberia.wififilesender;

import java.io.IOException;

class ServerStartErrorNotifier implements Runnable {
    /**
     * <p>Holds error instance.</p>
     *
     * @access private final IOException exception
     */
    private final IOException exception;
    /**
     * <p>Associated file receiver instance.</p>
     *
     * @access final FileReceiverThread receiver
     */
    final FileReceiverThread receiver;

    /**
     * <p>Constructor sets error object and associated receiver instance.</p>
     *
     * @param receiver  receiver instance
     * @param exception error instance
     * @access ServerStartErrorNotifier
     */
    ServerStartErrorNotifier(FileReceiverThread receiver, final IOException exception) {
        this.receiver = receiver;
        this.exception = exception;
    }

    /**
     * <p>Shows corresponding dialog with info.</p>
     *
     * @access public overriden void
     */
    @Override
    public void run() {
        receiver.activity.showStatus(R.string.str_cannot_start_server);
        receiver.activity.showAlert(receiver.activity.getString(R.string.str_exception), exception.toString() + " (1): " + exception.getMessage(), "Ok");
    }
}
