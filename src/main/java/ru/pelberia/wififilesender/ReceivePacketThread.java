/*
 * Blocks on one multicast socket and passes each discovery packet to IncomingMessageHandler on the
 * UI thread. It runs until the socket throws an IOException, for example when the socket is
 * closed.
 */
package ru.pelberia.wififilesender;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;

class ReceivePacketThread extends Thread {
    final MainActivity activity;
    private final MulticastSocket socket;

    ReceivePacketThread(MainActivity activity, MulticastSocket socket) {
        this.activity = activity;
        this.socket = socket;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // A packet longer than 1024 bytes is cut to the buffer size.
                byte[] buff = new byte[1024];
                DatagramPacket pack = new DatagramPacket(buff, buff.length);
                socket.receive(pack);

                String address = pack.getAddress().getHostAddress();
                String str = new String(buff, 0, pack.getLength());
                // These are the fixed-width fields SendPacketThread writes: characters 0–14 hold
                // the app tag, 15–29 the command and 30–44 the id. trim strips the padding that
                // %15s adds.
                String appName = str.substring(0, 15).trim();
                String command = str.substring(15, 30).trim();
                // The id is parsed as an int, so "000000000001234" gives 1234. A value above
                // Integer.MAX_VALUE fails to parse, and the packet is dropped.
                int id = Integer.parseInt(str.substring(30, 45));

                Log.d("WiFiFileSender", address + ": " + str);

                activity.runOnUiThread(new IncomingMessageHandler(this, id, appName, command, address));
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } catch (IndexOutOfBoundsException e) {
                // A packet shorter than 45 characters is dropped.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // So is one whose id field is not a number.
                e.printStackTrace();
            }
        }
    }
}
