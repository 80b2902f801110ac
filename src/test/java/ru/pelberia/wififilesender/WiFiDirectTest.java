/*
 * Tests the Wi-Fi Direct screen, which MainActivity's menu opens with request code 2. DeviceP2p
 * stands in for the platform's P2P calls: it counts them and returns the peers and connection info
 * that the tests set. Setup resets that static state, turns Wi-Fi off and launches the screen.
 * Tests then deliver P2P broadcasts by hand and idle the main looper so that receivers and posted
 * work run before the assertions. The screen's result goes back to MainActivity, which as a client
 * sends its address to the group owner, and exiting removes the group and turns Wi-Fi off again.
 */
package ru.pelberia.wififilesender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.widget.ListView;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Registering DeviceP2p here makes every WifiP2pManager in these tests use it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WiFiDirectTest.DeviceP2p.class)
public class WiFiDirectTest {
    /** The device's part where Robolectric's Wi-Fi Direct shadow has none. */
    @Implements(WifiP2pManager.class)
    public static class DeviceP2p extends ShadowWifiP2pManager {
        /**
         * 0 means discovery succeeds; any other value is passed to onFailure as the reason.
         */
        static int discoveryFailure;
        /**
         * Returned as-is by requestPeers.
         */
        static WifiP2pDeviceList peers;
        /**
         * Returned by requestConnectionInfo and null unless a test sets it.
         */
        static WifiP2pInfo connectionInfo;
        static int discoveries;
        static int groupsRemoved;
        static int connectsCancelled;

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            // Counts each call before reporting success or failure.
            discoveries++;
            if (discoveryFailure != 0) {
                listener.onFailure(discoveryFailure);
            } else {
                listener.onSuccess();
            }
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
            // Always hands back the current static peers, whatever the request.
            listener.onPeersAvailable(peers);
        }

        @Implementation
        protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            // Only counts the call and never invokes the listener.
            connectsCancelled++;
        }

        @Implementation
        @Override
        protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
            listener.onConnectionInfoAvailable(connectionInfo);
        }

        @Implementation
        @Override
        protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            groupsRemoved++;
            // Calls the base shadow after counting, so the listener still gets the outcome it
            // gives.
            super.removeGroup(channel, listener);
        }
    }

    private MainActivity activity;
    private WiFiDirectActivity direct;
    private ShadowActivity.IntentForResult started;

    @Before
    public void openTheScreenFromTheMenu() throws Exception {
        // The fields are static, so they are reset before every test.
        DeviceP2p.discoveryFailure = 0;
        DeviceP2p.connectionInfo = null;
        DeviceP2p.discoveries = 0;
        DeviceP2p.groupsRemoved = 0;
        DeviceP2p.connectsCancelled = 0;
        DeviceP2p.peers = new WifiP2pDeviceList();
        DeviceP2p.peers.update(device("Phone", "02:00:00:00:00:01", WifiP2pDevice.AVAILABLE));
        // Two devices with different statuses check how each status is rendered.
        DeviceP2p.peers.update(device("Tablet", "02:00:00:00:00:02", WifiP2pDevice.INVITED));
        // Wi-Fi starts off so the tests can see the screen turn it on and the exit turn it off.
        wifi().setWifiEnabled(false);

        activity = AppHost.start();
        shadowOf(activity).clickMenuItem(R.id.menu_wifi_direct);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        direct = Robolectric.buildActivity(WiFiDirectActivity.class, started.intent).setup().get();
    }

    @After
    public void stopApp() {
        AppHost.stop(activity);
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiP2pDevice device(String name, String address, int status) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        device.status = status;
        return device;
    }

    private void broadcast(Intent intent) {
        // sendBroadcast only queues the delivery, so the main looper is idled to run the
        // receivers.
        direct.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wifiDirectTurnsOn() {
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
    }

    private void linkChanges(boolean connected) {
        // Builds a P2P Wi-Fi NetworkInfo in the connected or the disconnected state for the
        // connection broadcast.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info));
    }

    private void tapPeer(int position) {
        ((ListView) direct.findViewById(R.id.lv_peers)).performItemClick(null, position, 0);
        // Idling runs the connect callbacks that the tap starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScreenTurnsWifiOnDiscoversAndListsPeersWithTheirStatus() {
        assertTrue(wifi().isWifiEnabled());
        wifiDirectTurnsOn();
        // Turning P2P on starts exactly one discovery and shows the discovery dialog.
        assertEquals(1, DeviceP2p.discoveries);
        assertTrue(direct.discoveryDialog.isShowing());

        broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        List<HashMap<String, String>> peers = direct.peers;
        assertEquals(2, ((ListView) direct.findViewById(R.id.lv_peers)).getCount());
        // The order of the peers is not fixed, so the rows are matched by name.
        HashMap<String, String> phone = peers.get(peers.get(0).get("name").equals("Phone") ? 0 : 1);
        HashMap<String, String> tablet = peers.get(peers.get(0).get("name").equals("Phone") ? 1 : 0);
        assertEquals(direct.getString(R.string.wfd_device_status_available), phone.get("status"));
        assertEquals(direct.getString(R.string.wfd_device_status_invited), tablet.get("status"));
        // The dialog closes once the peers are listed.
        assertFalse(direct.discoveryDialog.isShowing());
    }

    @Test
    public void aTappedPeerConnectsTheLinkClosesTheScreenAndMainActivityUsesAndEndsIt() throws Exception {
        wifiDirectTurnsOn();
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        tapPeer(0);
        assertTrue(direct.progressDialog.isShowing());
        linkChanges(true);
        assertTrue(direct.connected);
        assertFalse(direct.progressDialog.isShowing());
        // A connection made by the tap finishes the screen with "connected" and "wifi" set in the
        // result.
        assertTrue(direct.isFinishing());
        assertTrue(shadowOf(direct).getResultIntent().getBooleanExtra("connected", false));
        assertTrue(shadowOf(direct).getResultIntent().getBooleanExtra("wifi", false));

        // As a client, MainActivity sends its address to the group owner
        DeviceP2p.connectionInfo = new WifiP2pInfo();
        DeviceP2p.connectionInfo.groupFormed = true;
        DeviceP2p.connectionInfo.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        List<String> statuses = AppHost.statuses(activity);
        shadowOf(activity).receiveResult(started.intent, shadowOf(direct).getResultCode(), shadowOf(direct).getResultIntent());
        AppHost.waitFor(() -> statuses.contains(activity.getString(R.string.str_ip_received)));
        assertEquals("127.0.0.1", activity.recipientIpEdit.getText().toString());

        // Exit removes the group and turns off the Wi-Fi that the screen turned on
        AppHost.exits(activity::exitApp);
        // Exit removes the group once and turns Wi-Fi off again.
        assertEquals(1, DeviceP2p.groupsRemoved);
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void aDiscoveryFailureShowsItsToastAndClosesTheDialog() {
        // The BUSY code goes to onFailure and appears in the toast's text.
        DeviceP2p.discoveryFailure = WifiP2pManager.BUSY;
        wifiDirectTurnsOn();
        assertEquals(direct.getString(R.string.wfd_discovering_error, WifiP2pManager.BUSY), ShadowToast.getTextOfLatestToast());
        assertFalse(direct.discoveryDialog.isShowing());
    }

    @Test
    public void aConnectionCanBeCancelledAndAFailedOrSecondOneIsRefused() {
        wifiDirectTurnsOn();
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        tapPeer(0);
        // Cancelling the progress dialog calls cancelConnect once.
        direct.progressDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DeviceP2p.connectsCancelled);

        // The next P2P action fails with ERROR, so the second tap closes the dialog and shows the
        // connection error.
        shadowOf(direct.p2pManager).setNextActionFailure(WifiP2pManager.ERROR);
        tapPeer(0);
        assertFalse(direct.progressDialog.isShowing());
        assertEquals(direct.getString(R.string.wfd_connection_error), ShadowToast.getTextOfLatestToast());

        // busy is cleared by hand. The connected broadcast then sets the link without finishing
        // the screen, and a later tap is refused because a link already exists.
        direct.busy = false;
        linkChanges(true);
        assertFalse(direct.isFinishing());
        tapPeer(1);
        assertEquals(direct.getString(R.string.wfd_already_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disconnectClearsConnected() {
        // busy is cleared before the link comes up. Disconnect then clears connected and shows the
        // disconnected toast.
        direct.busy = false;
        linkChanges(true);
        assertTrue(direct.connected);
        direct.findViewById(R.id.b_disconnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(direct.connected);
        assertEquals(direct.getString(R.string.wfd_disconnected), ShadowToast.getTextOfLatestToast());
    }
}
