/*
 * Opens a new TCP connection for each run, writes one text header followed by this device's
 * address bytes, then closes the connection. Failures are logged only, and the caller is not told
 * about them.
 */
package ru.pelberia.wififilesender;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends this device's address to a peer on TCP port 2904 as the "ip" record that FileReceiverThread reads.
 * With overwrite, Flags bit 1 makes the peer replace a recipient it already has.
 */
class SendDataThread extends Thread {
    final MainActivity activity;
    private final String ownAddress;
    private final String address;
    private final boolean overwrite;

    SendDataThread(MainActivity activity, String ownAddress, String address, boolean overwrite) {
        this.activity = activity;
        this.ownAddress = ownAddress;
        this.address = address;
        this.overwrite = overwrite;
    }

    @Override
    public void run() {
        try {
            Socket socket = new Socket(address, 2904);
            OutputStream output = socket.getOutputStream();
            // Encoded with the platform default charset; Size must be this byte length, not the
            // character count.
            byte[] addressBytes = ownAddress.getBytes();
            String header = "Version:" + activity.version + "\nTotal:0\n\nType:ip\nSize:" + addressBytes.length + "\nFlags:" + (overwrite ? 1 : 0) + "\n\n";
            output.write(header.getBytes());
            output.write(addressBytes);
            output.flush();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
