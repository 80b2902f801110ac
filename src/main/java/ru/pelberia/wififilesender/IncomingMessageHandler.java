/*
 * Acts on the UI thread on one parsed discovery packet. Only a packet with a positive id other
 * than this device's requestId and the tag WiFiFileSender is handled. A notify fills the recipient
 * address only if that field is empty, while a request always overwrites it. Both then answer the
 * sender with a SendDataThread carrying this device's IP: the flag is false for notify and true
 * for request.
 */
package ru.pelberia.wififilesender;

import android.util.Log;

class IncomingMessageHandler implements Runnable {
    final ReceivePacketThread receiver;
    private final int senderId;
    private final String appTag;
    private final String command;
    private final String address;

    IncomingMessageHandler(ReceivePacketThread receiver, int senderId, String appTag, String command, String address) {
        this.receiver = receiver;
        this.senderId = senderId;
        this.appTag = appTag;
        this.command = command;
        this.address = address;
    }

    @Override
    public void run() {
        // Comparing against requestId skips this device's own broadcasts when they are looped back
        // to it on the group.
        if (senderId > 0 && senderId != receiver.activity.requestId && appTag.equals("WiFiFileSender")) {
            if (command.equals("notify")) {
                if (receiver.activity.recipientIpEdit.getText().length() == 0) {
                    receiver.activity.recipientIpEdit.setText(address);
                    Log.d("WiFiFileSender", "notify");
                }
                new SendDataThread(receiver.activity, receiver.activity.ipText.getText().toString(), address, false).start();
            } else if (command.equals("request")) {
                receiver.activity.recipientIpEdit.setText(address);
                Log.d("WiFiFileSender", "request");
                new SendDataThread(receiver.activity, receiver.activity.ipText.getText().toString(), address, true).start();
            }
        }
    }
}
