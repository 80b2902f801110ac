/*
 * Sets up multicast discovery off the UI thread. It takes a multicast lock, opens up to two
 * sockets joined to the group and starts a listener on each. It then schedules NotifyCheckTask
 * every second. The lock, sockets, group address and timer are stored on the activity, where
 * SendPacketThread and the listeners read them.
 */
package ru.pelberia.wififilesender;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Timer;

class MulticastSetupThread extends Thread {
    final MainActivity activity;

    MulticastSetupThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                activity.multicastLock = wifiMgr.createMulticastLock("WiFiFileSender");
                // The lock is not reference counted, so one release frees it however many times
                // acquire ran.
                activity.multicastLock.setReferenceCounted(false);
                activity.multicastLock.acquire();
            }

            activity.multicastAddress = InetAddress.getByName(activity.multicastGroup);

            // The first socket is bound to the address shown in ipText and joins the group on that
            // address's interface. With no address shown it stays null, and only the second socket
            // is used.
            String localAddrStr = activity.ipText.getText().toString();
            try {
                if (localAddrStr.length() > 0) {
                    activity.multicastSocket = new MulticastSocket(new InetSocketAddress(localAddrStr, activity.multicastPort));
                } else {
                    activity.multicastSocket = null;
                }

                if (activity.multicastSocket != null) {
                    activity.multicastSocket.joinGroup(
                        new InetSocketAddress(activity.multicastGroup, activity.multicastPort),
                        NetworkInterface.getByInetAddress(InetAddress.getByName(localAddrStr)));
                }
            } catch (SocketException e1) {
                e1.printStackTrace();
            }

            // The second socket listens on the port on all addresses and joins through the default
            // interface. It has its own SocketException catch, so a failure of one socket doesn't
            // prevent the other.
            try {
                activity.multicastSocket2 = new MulticastSocket(activity.multicastPort);
                activity.multicastSocket2.joinGroup(activity.multicastAddress);
            } catch (SocketException e2) {
                e2.printStackTrace();
            }

            if (activity.multicastSocket != null) {
                activity.startMulticastListener(activity.multicastSocket);
            }

            activity.startMulticastListener(activity.multicastSocket2);

            activity.discoveryTimer = new Timer();
            // With a delay of 0, the first notify check runs at once.
            activity.discoveryTimer.schedule(new NotifyCheckTask(this), 0, 1000);
        } catch (IOException ex) {
            // Any other IOException, such as a group name that can't be resolved, ends setup
            // before the listeners or timer start.
            ex.printStackTrace();
        }
    }
}
