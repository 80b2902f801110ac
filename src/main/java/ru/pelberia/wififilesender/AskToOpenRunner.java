/*
 * Runnable posted to the UI thread after a complete receive, so that askToOpenReceived builds its
 * dialogs there.
 */
package ru.pelberia.wififilesender;

class AskToOpenRunner implements Runnable {
    final FileReceiverThread receiver;

    AskToOpenRunner(FileReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.askToOpenReceived();
    }
}
