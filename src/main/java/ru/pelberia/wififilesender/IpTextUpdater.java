/*
 * Runnable that FileReceiverThread posts to the UI thread to put a received peer IP address into
 * the activity's recipient field, because the receive loop runs off the UI thread.
 */
package ru.pelberia.wififilesender;

class IpTextUpdater implements Runnable {
    /**
     * <p>Associated file receiver instance.</p>
     */
    final FileReceiverThread receiver;
    /**
     * <p>IP address to set.</p>
     */
    private final String newIP;

    /**
     * <p>Constructor sets receiver instance and IP address to set.</p>
     *
     * @param receiver instance of receiver for run
     * @param newIP    new IP address instance
     */
    IpTextUpdater(FileReceiverThread receiver, final String newIP) {
        this.receiver = receiver;
        this.newIP = newIP;
    }

    /**
     * <p>Sets specified IP address to the IP field of the activity.</p>
     */
    @Override
    public void run() {
        receiver.activity.recipientIpEdit.setText(newIP);
    }
}
