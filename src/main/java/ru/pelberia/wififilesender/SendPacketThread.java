/*
 * Broadcasts one fixed-width discovery message to the multicast group. It sends on the
 * interface-bound socket when that socket exists, and always on the second socket.
 */
package ru.pelberia.wififilesender;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Locale;

class SendPacketThread extends Thread {
    final MainActivity activity;
    private final String message;

    SendPacketThread(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Packet layout: 15-char app tag, 15-char command, 15-digit sender id
        String str = String.format(Locale.getDefault(), "%15s%15s%015d", "WiFiFileSender", message, activity.requestId);

        // With message notify and requestId 42, this is " WiFiFileSender", nine spaces plus
        // "notify", then "000000000000042": 45 characters in all.
        byte[] data = str.getBytes();
        Log.d("WiFiFileSender", new String(data));

        DatagramPacket pack = new DatagramPacket(data, data.length, activity.multicastAddress, activity.multicastPort);
        try {
            if (activity.multicastSocket != null) {
                activity.multicastSocket.send(pack);
            }
            activity.multicastSocket2.send(pack);
        } catch (IOException ex) {
            // A send error is only logged; the message is not retried.
            ex.printStackTrace();
        }
    }
}
