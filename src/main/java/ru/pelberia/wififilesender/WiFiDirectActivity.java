/*
 * Lets the user discover and connect to Wi-Fi Direct peers. peers backs peerAdapter, and the
 * listeners and WifiP2pReceiver work on this activity's fields. The receiver is registered only
 * while the screen is resumed. startDiscovery is called from outside this class, when Wi-Fi Direct
 * is reported on. Every way of closing goes through finish, which returns whether a connection was
 * made and whether this screen turned Wi-Fi on.
 */
package ru.pelberia.wififilesender;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists Wi-Fi Direct peers and connects to one. Discovery starts when WifiP2pReceiver hears that Wi-Fi
 * Direct is on. The result tells MainActivity whether a link came up ("connected") and whether this screen
 * turned Wi-Fi on ("wifi").
 */
public class WiFiDirectActivity extends Activity implements View.OnClickListener {
    boolean connected = false;
    boolean busy = false;
    ProgressDialog progressDialog, discoveryDialog;
    final List<HashMap<String, String>> peers = new ArrayList<HashMap<String, String>>();
    SimpleAdapter peerAdapter;
    WifiP2pManager p2pManager;
    WifiP2pManager.Channel p2pChannel;
    private final WifiP2pReceiver receiver = new WifiP2pReceiver(this);
    /**
     * True only when Wi-Fi was off on entry and setWifiEnabled reported success.
     */
    private boolean wifiTurnedOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_direct);
        peerAdapter = new SimpleAdapter(this, peers, android.R.layout.simple_list_item_2,
                new String[] { "name", "status" }, new int[] { android.R.id.text1, android.R.id.text2 });
        ListView list = (ListView) findViewById(R.id.lv_peers);
        list.setAdapter(peerAdapter);
        list.setOnItemClickListener(new DeviceItemClickListener(this));
        findViewById(R.id.b_disconnect).setOnClickListener(this);

        p2pManager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
        // The channel uses the main looper, so p2p callbacks arrive on the UI thread; no listener
        // is given for losing the channel.
        p2pChannel = p2pManager.initialize(this, getMainLooper(), null);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {
            wifiTurnedOn = wm.setWifiEnabled(true);
        }
    }

    void startDiscovery() {
        // An indeterminate dialog that the user can cancel; DiscoveryListener receives the outcome
        // of discoverPeers.
        discoveryDialog = ProgressDialog.show(this, null, getString(R.string.wfd_discovering), true, true);
        p2pManager.discoverPeers(p2pChannel, new DiscoveryListener(this));
    }

    @Override
    public void onClick(View v) {
        // Only the disconnect button uses this listener, so the view id is not checked.
        p2pManager.removeGroup(p2pChannel, new DisconnectListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // Registered only while resumed, so p2p events sent while the screen is paused never reach
        // the receiver.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void finish() {
        // finish is overridden so the extras are set however the screen closes, including the back
        // button.
        Intent result = new Intent();
        result.putExtra("connected", connected);
        result.putExtra("wifi", wifiTurnedOn);
        setResult(RESULT_OK, result);
        super.finish();
    }
}
