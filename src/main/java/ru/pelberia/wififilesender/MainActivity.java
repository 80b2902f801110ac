/*
 * Main screen of a Wi-Fi file transfer app. It keeps the list of files and folders to send, a
 * recipient address, and a save folder, and it starts worker threads for sending, for receiving,
 * and for multicast discovery. It also switches Wi-Fi client and hotspot modes, remembers the
 * Wi-Fi state from before, and restores it in exitApp. onCreate sets up the shared state: unit
 * labels, preferences, server sockets, a 1500 ms status timer, and a partial wake lock. onResume
 * and onPause register and unregister the connectivity receiver as a pair, and exitApp and
 * onDestroy release what onCreate started.
 */
package ru.pelberia.wififilesender;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import net.robotmedia.billing.BillingController;

import ru.pelberia.exfilepicker.ExFilePickerActivity;
import ru.pelberia.exfilepicker.ExFilePickerParcelObject;

public class MainActivity extends Activity implements View.OnClickListener {
	final String version = "3.0";
	/**
	 * Set once in onCreate from the billing check; it is static so other classes can read it
	 * without an instance, and it suppresses ads when true.
	 */
	static boolean isPurchased;
	/**
	 * Index i holds the label for 1024^i, from bytes up to the sixth unit; onCreate fills it from
	 * string resources, so formatSize must not run before that.
	 */
	static String[] unitLabels = new String[6];

	/**
	 * Held while discovery runs; releaseMulticast releases it only if it is still held.
	 */
	WifiManager.MulticastLock multicastLock;
	// The system property wififilesender.multicastGroup points discovery at another group or address.
	final String multicastGroup = System.getProperty("wififilesender.multicastGroup", "239.123.126.129");
	final int multicastPort = 2904;
	Random random;
	/**
	 * Zero means no id has been chosen yet; startServer picks one once, and restartMulticast keeps
	 * it.
	 */
	int requestId = 0;
	ServerSocket serverSocket;
	Socket requestSocket;
	Socket responseSocket;
	MulticastSocket multicastSocket, multicastSocket2;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Registered in onResume and unregistered in onPause and again in exitApp, which is why both
	 * unregister calls catch IllegalArgumentException.
	 */
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this); 
	private FileReceiverThread listenerThread;
	/**
	 * Read by restoreWifiState: 0 leaves Wi-Fi alone, any value above 0 puts client Wi-Fi back to
	 * wifiWasEnabled, and 2 also turns the hotspot off first; onCreate sets it to 0 before the
	 * start dialog.
	 */
	int wifiRestoreMode;
	/**
	 * Captured by saveWifiState before the user picks a connection mode, so exit can return Wi-Fi
	 * to how it was found.
	 */
	private boolean wifiWasEnabled;
	/**
	 * Comes from the WiFi Direct result; if set, restoreWifiState turns client Wi-Fi off after
	 * removing the group.
	 */
	private boolean connectedViaWifi;
	
	/** GUI Variables*/
	TextView ipText;
	TextView statusText, selectedInfoText;
	ProgressBar progressBar;
	EditText recipientIpEdit;
	TextView dirPathText;
	MyButton selectFilesButton, sendButton, selectDirButton, refreshButton;
	View stopButton;
	/**Settings*/
	public int timeout;
	public File saveDir;
	public int port;
	SharedPreferences prefs;
	String speedUnit = "";
	String savePath = "/";
	boolean wifiApEnabled, wifiConnected;
	InetAddress multicastAddress;
	Timer discoveryTimer;
	private Timer statusTimer;
	/**
	 * Set by the stop button alongside closing the transfer sockets.
	 */
	boolean stopRequested = false;
	boolean showAds = true;
	int receivedFilesCount, receivedDirsCount;
	File lastReceivedFile;
	/**Shared file table lists*/
	static List selectedFiles = new ArrayList(); // name, size, parent dir
	static List selectedDirs = new ArrayList();
	
	final String logTag = "WiFiFileSender";
	
    /**
     * Tries the largest unit first and stops at the first power of 1024 not above v; for example,
     * 1536 fails at every i above 1, then 1536/1024 = 1.5 rounds to 2, giving "2" plus the label
     * at index 1.
     */
    static String formatSize(long v) {
        for (int i = MainActivity.unitLabels.length - 1; i >= 0; i--) {
            if (v >= Math.pow(1024, i)) {
                return (Math.round(v / Math.pow(1024, i))) + " " + MainActivity.unitLabels[i];
            }
        }
        // Only reached when v is below 1, that is, zero or negative.
        return v + " " + MainActivity.unitLabels[0];
    }
    
    /**
     * A file URI yields its path directly; any other scheme is resolved by querying the content
     * provider for its data column. Any exception, including an empty result or a missing scheme,
     * is printed and yields null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        try {
            if (uri.getScheme().equals("file")) {
                filePath = uri.getPath();
            } else {
                Cursor cursor = context.getContentResolver().query(
                        uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                // An empty cursor is turned into an exception so the catch below returns null
                // instead of reading row 0.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    throw new RuntimeException(uri.toString());
                }
                filePath = cursor.getString(0);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    void showStatus(int id) {
    	showStatusMessage(id, null);    	
    }
    
    /**
     * Posts the update to the UI thread, so worker threads can call this directly.
     */
    void showStatusMessage(int id, String params) {
    	runOnUiThread(new StatusTextUpdater(this, id, params));
    }
    
	public static void trackEvent(Context context, String category, String action, String label, Long value) {
		EasyTracker.getInstance(context).send(
				MapBuilder.createEvent(category, action, label, value).build());
	}
    
    /**
     * Adds one entry of name, byte length as decimal text, and parent directory; URIs that resolve
     * to no path are dropped silently.
     */
    private void addSharedFile(Uri uri) {
    	String filePath = getPathFromUri(this, uri);
    	if (!TextUtils.isEmpty(filePath)) {
    		File from = new File(filePath);
    		String[] str = new String[3];
    		str[0] = from.getName();
    		str[1] = String.valueOf(from.length());
    		str[2] = from.getParent();
    		selectedFiles.add(str);
    		updateSelectedInfo();
    	}
    }
    
	/**
	 * Runs the send on its own thread so the UI stays responsive; the refresh button passes the
	 * literal "request".
	 */
	void startRequest(String explicitRecipient) {
		(new SendPacketThread(this, explicitRecipient)).start();
	}
	
	void startMulticastListener(MulticastSocket multicastSocket) {
		(new ReceivePacketThread(this, multicastSocket)).start();
	}
	
	/**
	 * The result drives isPurchased in onCreate, which decides analytics labels and whether ads
	 * are shown.
	 */
	private boolean checkPurchase(Context context) {
		BillingController.a(new BillingConfig(this));
		return BillingController.isPurchased(context, "wifi_file_sender_full_version");
	}
	
	/**
	 * Picks the request id only on the first call, then does the multicast setup on a background
	 * thread.
	 */
	private void startServer() {
		if (this.requestId == 0) {
			this.requestId = randomInt(1, 100000000);
		}
		(new MulticastSetupThread(this)).start();
	}
	
    /**
     * Calls the hidden WifiManager method by reflection, since it is not part of the public API;
     * any reflection failure only clears success.
     */
    final void setWifiApEnabled(boolean enabled) {
        boolean success = true;
        final WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if (enabled) {
        	// Client Wi-Fi is turned off before the hotspot is requested, so both modes are not
        	// asked for at once.
        	wm.setWifiEnabled(false);
        }
        try {
			Method m = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			m.invoke(wm, null, enabled);
		} catch (NoSuchMethodException e) {
			success = false;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			success = false;
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			success = false;
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			success = false;
			e.printStackTrace();
		}
        // Only a failed enable shows a dialog; a failed disable is just logged.
        if (!success && enabled) {
        	showAlert(getString(R.string.str_error), getString(R.string.error_ap), "Ok");
        }
    }
    
    /**
     * Undoes multicast setup: it leaves the group on each open socket and closes it, releases the
     * lock, and cancels the discovery timer. Each step checks for null or an already closed or
     * released state, so calling it twice is harmless.
     */
    private void releaseMulticast() {
		if (multicastSocket != null && !multicastSocket.isClosed()) {
			try {
				// A failed leave is logged and the socket is still closed below.
				multicastSocket.leaveGroup(multicastAddress);
			} catch (IOException e) {
				e.printStackTrace();
			}
			multicastSocket.close();
		}
		if (multicastSocket2 != null && !multicastSocket2.isClosed()) {
			try {
				multicastSocket2.leaveGroup(multicastAddress);
			} catch (IOException e) {
				e.printStackTrace();
			}
			multicastSocket2.close();
		}
		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
		}
		if (discoveryTimer != null) {
			discoveryTimer.cancel();
		}
    }

    /**
     * The mirror of setWifiApEnabled: turning the client on first turns the hotspot off.
     */
    final void setWifiEnabled(boolean enabled) {
    	if (enabled) {
    		setWifiApEnabled(false);
    	}
		final WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		wm.setWifiEnabled(enabled);
	}
    
    final void restartMulticast() {
    	Log.d(logTag, "Multicast restart");
    	// The old sockets, the multicast lock and the notify timer are released before startServer
    	// sets up new ones.
    	releaseMulticast();
    	startServer();
    }
    
	/**
	 * Creates and acquires a partial wake lock only when none exists, which keeps the CPU running
	 * while the screen may sleep.
	 */
	@SuppressLint("Wakelock")
	private void setWakeLockHeld(boolean enabled) {
    	if (enabled) {
    		if (wakeLock == null) {
    			PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
        		wakeLock.acquire();
    		}
    	} else {
    		if (wakeLock != null && wakeLock.isHeld()) {
    			wakeLock.release();
    			// Clearing the field lets the next enable create and acquire a fresh lock.
    			wakeLock = null;
    		}
    	}
    }
	
    /**
     * Maps each interface name to one of its IPv4 addresses; if enumeration fails, whatever was
     * gathered so far is returned.
     */
    private HashMap getLocalIpAddresses() {
    	HashMap ipAddresses = new HashMap();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        	    NetworkInterface iface = en.nextElement();
        	    final Enumeration<InetAddress> inetAddresses = iface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    String ip = inetAddresses.nextElement().getHostAddress();
                    // Keeps only dotted four-part IPv4 text, so IPv6 addresses and loopback are
                    // dropped.
                    if (ip.matches("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$") && !ip.equals("127.0.0.1")) {
                    	// put overwrites, so an interface with several IPv4 addresses keeps the
                    	// last one enumerated.
                    	ipAddresses.put(iface.getName(), ip);
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
    	return ipAddresses;
    }

    /**
     * Set from the WiFi Direct result; it changes interface priority in updateIpDisplay and
     * cleanup in restoreWifiState.
     */
    private boolean wifiDirectConnected = false;
    
    /**
     * Shows the first address whose interface name starts with the highest-priority prefix.
     * Without WiFi Direct, the order is wlan, wl, ap, eth, then the p2p names; with it, the p2p
     * names come first. So wlan0 beats p2p0 unless WiFi Direct is connected.
     */
    final void updateIpDisplay() {
    	HashMap ipAddresses = getLocalIpAddresses();
    	String[] ifList = { "wlan", "wl", "ap", "eth" };
    	String[] p2pIfList = { "p2p-p2p", "p2p-wlan", "p2p" };
        if (wifiDirectConnected) {
        	ifList = concatArrays(p2pIfList, ifList);
        } else {
        	ifList = concatArrays(ifList, p2pIfList);
        }
        for (int i = 0; i < ifList.length; i++) {
        	String interfaceName = ifList[i];
        	for (Iterator it = ipAddresses.entrySet().iterator(); it.hasNext();) {
				Map.Entry iface = (Map.Entry) it.next();
				// Entries are visited in HashMap order, so if two interfaces share a prefix, such
				// as wlan0 and wlan1, either may be shown.
				if (((String) iface.getKey()).startsWith(interfaceName)) {
                    ipText.setText((String) iface.getValue());
					return;
                }
			}
        }
        ipText.setText(getString(R.string.str_ip_not_available));
    }
    
    /**
     * Enabling counts as on, so a Wi-Fi radio that is still starting up is treated as enabled.
     */
    private boolean isWifiOn() {
		final WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		int wifiState = wm.getWifiState();
		return wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING;
    }
    
    private void saveWifiState() {
    	wifiWasEnabled = isWifiOn();    	
    }
    
    /**
     * Undoes WiFi Direct first, removing the group on API 14 and later and turning client Wi-Fi
     * off if it was used, and then applies wifiRestoreMode.
     */
    private void restoreWifiState() {
    	if (wifiDirectConnected) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    		NetworkAdHelper nah = new NetworkAdHelper(this);
	    		nah.removeWifiGroup();
    		}
    		if (connectedViaWifi) {
	    		setWifiEnabled(false);
    		}
    	}
    	if (wifiRestoreMode == 2) {
    		setWifiApEnabled(false);
    	}
    	if (wifiRestoreMode > 0) {
    		setWifiEnabled(wifiWasEnabled);
    	}
    }
	
    /**
     * Returns true at the first ARP table row whose fourth space-separated field looks like a
     * hardware address, which serves as a sign that some peer is on the local link.
     */
    final boolean hasArpClients() {
        boolean busy = false;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    String mac = splitted[3];
	                // The pattern checks only the shape, six colon-separated pairs of any
	                // characters, not the digits.
	                if (mac.matches("..:..:..:..:..:..")) {
	                	busy = true;
	                	break;
	                }
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (br != null) {
	        	try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
		}
		return busy;
    }
    
    /**
     * Reads the hidden hotspot state by reflection and maps it to a WifiApState constant by
     * declaration order; values above 10 are shifted down first, so 13 becomes index 3.
     */
    final WifiApState getWifiApState() {
    	try {
    		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
            Method method = wifi.getClass().getMethod("getWifiApState");
    		int status = (Integer) method.invoke(wifi);
    		if (status > 10) {
    			status -= 10;
    		}
            // An index outside the enum throws, and it is caught below like a reflection failure.
            return WifiApState.class.getEnumConstants()[status];
    	} catch (Exception e) {
			e.printStackTrace();
		}
        return WifiApState.WIFI_AP_STATE_FAILED;
	}
    
    /**
     * The ConfirmExit preference, true by default, decides between asking first and exiting at
     * once.
     */
    private void confirmExit() {
    	if (prefs.getBoolean("ConfirmExit", true)) {
	        final AlertDialog.Builder ad = new AlertDialog.Builder(this);
	        ad.setMessage(R.string.exit_question);
	        ad.setTitle(R.string.app_name);
	        ad.setPositiveButton(android.R.string.yes, new ConfirmClickListener(this));
	        ad.setNegativeButton(android.R.string.no, null);
	        ad.show();
    	} else {
    		exitApp();
    	}
    }
    
    /**
     * The recipient field is checked before the selection, so an empty address shows a field error
     * even when nothing is selected.
     */
    private void sendSelected() {
    	final String explicitRecipient = recipientIpEdit.getText().toString();
		if (explicitRecipient.length() > 0) {
			if (selectedFiles.size() > 0 || selectedDirs.size() > 0) {
				(new FileSendThread(this, explicitRecipient)).start();
			} else {
				Toast.makeText(MainActivity.this, getString(R.string.str_empty_files_list), Toast.LENGTH_LONG).show();
			}
		} else {
			recipientIpEdit.setError(getString(R.string.str_empty_ip));
			recipientIpEdit.requestFocus();
		}
    }
    
    private void updateSelectedInfo() {
    	selectedInfoText.setText(String.format(getString(R.string.str_choosed_info), selectedFiles.size(), selectedDirs.size()));
    }
    
	/**
	 * Maps a random int into min..max inclusive by taking the remainder of the range size; with 1
	 * and 100000000, remainders 0..99999999 become 1..100000000.
	 */
	int randomInt(int min, int max) {
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}
    
	/**
	 * Stops the status polling, then closes the server socket if it is still open.
	 */
	private void stopServer() {
		if (statusTimer != null) {
			statusTimer.cancel();
		}

		if (serverSocket != null && !serverSocket.isClosed()) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The order is: stop the server, unregister the receiver, restore Wi-Fi, and drop the wake
	 * lock, and only then finish and end the process.
	 */
	void exitApp() {		
		stopServer();
		
		try {
			// onPause may have already unregistered the receiver, and a second unregister throws
			// IllegalArgumentException.
			unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
        
		restoreWifiState();
        setWakeLockHeld(false);
        
		finish();
		// Ends the whole process, so background threads stop without their own shutdown.
		System.exit(0);
	}
	
	/**
	 * commit writes synchronously and returns when the value is stored.
	 */
	void savePreference(String name, String value) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, value);
        editor.commit();
	}
	
	/**
	 * Clears the status line first, so a stale progress message does not sit under the dialog.
	 */
	void showAlert(String title, String text, String button) {
    	statusText.setText("");
        final AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(text);
        ad.setTitle(title);
        ad.setPositiveButton(button, null);
        ad.show();
	}
	
	/**
	 * Stores the time until which ads stay hidden: one day ahead when tomorrow is true, otherwise
	 * seven. With offset 7, that is now + 604800000 ms, and onCreate hides ads while the current
	 * time is before it.
	 */
	void rememberAdShown(boolean tomorrow) {
        SharedPreferences.Editor editor = prefs.edit();
        final long offset = tomorrow ? 1 : 7;
        editor.putLong("Advertisiment", System.currentTimeMillis() + 86400000 * offset);
        editor.commit();
        showAds = false;
        if (!tomorrow) {
        	Toast.makeText(this, R.string.ad_click_message, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Elements of a come before elements of b; updateIpDisplay relies on this order for interface
	 * priority.
	 */
	String[] concatArrays(String[] a, String[] b) {
	    List<String> list = new ArrayList<String>(a.length + b.length);
	    Collections.addAll(list, a);
	    Collections.addAll(list, b);
	    return list.toArray(new String[list.size()]);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request codes match the startActivityForResult calls: 0 for ManageFiles, 1 for the
    	// folder picker, and 2 for WiFi Direct.
    	switch (requestCode) {
    	case 0: // ManageFiles
        	if (resultCode == Activity.RESULT_OK) { // From ManageFiles
        		updateSelectedInfo();
        	}
        	// A send request from ManageFiles is honoured whatever the result code.
        	if (data != null && data.hasExtra("action") && data.getStringExtra("action").equals("send")) {
        		sendSelected();
        		MainActivity.trackEvent(this, "usage", "sent_main", "Sent from ManageFiles", null);
        	}
    		break;
    	case 1: // ExFilePicker - save path
    		if (data != null) {
		        ExFilePickerParcelObject object = (ExFilePickerParcelObject) data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
		        if (object.count > 0) {
		        	String path = String.valueOf(object.path);
		            // The picked name is appended directly to the picker path, with no separator
		            // added here.
		            path = path + object.names.get(0);
		            dirPathText.setText(path);
		            savePreference("SavePath", path);
		            savePath = path;
		        }
    		}
    		break;
    	case 2: // WiFi Direct
    		if (data != null) {
		        // A result without the extra counts as not connected.
		        wifiDirectConnected = data.getBooleanExtra("connected", false);
		        connectedViaWifi = data.getBooleanExtra("wifi", false);
		        if (wifiDirectConnected) {
		        	updateIpDisplay();
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    			NetworkAdHelper nah = new NetworkAdHelper(this);
		    			nah.fetchConnectionInfo();
		    		}
		    		MainActivity.trackEvent(this, "usage", "wifi_direct_connected", "Connected via WiFi Direct", null);
		        }
    		}
    		break;
    	}
    }
    
    @Override
    public void onClick(View v) {
    	// Views share this listener and are told apart by id; the folder text and folder button
    	// open the same picker.
    	switch (v.getId()) {
    	case R.id.b_select_files:
    	case R.id.tv_selected_info:
        	Intent cpIntent = new Intent(this, ManageFiles.class);
        	startActivityForResult(cpIntent, 0);
    		break;
    	case R.id.send_button:
    		sendSelected();
    		MainActivity.trackEvent(this, "usage", "sent_main", "Sent from MainActivity", null);
    		break;
    	case R.id.et_dir_path:
    	case R.id.b_select_dir:
    		Toast.makeText(MainActivity.this, R.string.str_use_long_click, Toast.LENGTH_LONG).show();
    		String startDir = dirPathText.getText().toString();
    		Intent filePickerIntent = new Intent(this, ExFilePickerActivity.class);
    		filePickerIntent.putExtra("StartDirectory", startDir);
    		filePickerIntent.putExtra("ViewType", 2);
    		filePickerIntent.putExtra("OnlyOneItem", true);
    		this.startActivityForResult(filePickerIntent, 1);
    		break;
    	case R.id.b_refresh:
    		startRequest("request");
    		break;
    	case R.id.stop_button:
    		// Closing the sockets makes any read or write blocked on them fail with a
    		// SocketException.
    		stopRequested = true;
    		try {
				if (responseSocket != null && !responseSocket.isClosed()) {
					responseSocket.close();
				}
				if (requestSocket != null && !requestSocket.isClosed()) {
					requestSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				showAlert(getString(R.string.str_exception), e.toString() + ": " + e.getMessage(), "Ok");
			}
    		break;
    	}
    }
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case 1: // Refresh ip
    		updateIpDisplay();
    		break;
    	case 2: // View all ip
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		Map ips = getLocalIpAddresses();
    		if (ips.size() > 0) {
		    	String[] strings = new String[ips.size()];
		    	int i = 0;
		    	for (Iterator it = ips.entrySet().iterator(); it.hasNext();) {
					Map.Entry iface = (Map.Entry) it.next();
					strings[i] = iface.getKey() + ": " + iface.getValue();
					i++;
				}
	    		builder.setItems(strings, null);
    		} else {
    			builder.setMessage(getString(R.string.str_ip_list_is_empty));
    		}
    		builder.setPositiveButton(getString(android.R.string.ok), null);
    		builder.show();
    		break;
    	}
		// Handling here does not consume the event; the superclass result is returned either way.
		return super.onContextItemSelected(item);
    }    
    
    @SuppressLint("SdCardPath")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup order matters: unit labels, the random source, views, and preferences are in place
		// before startServer, the status timer, shared-intent handling, and the receiver thread
		// run.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

        unitLabels[0] = getString(R.string.str_b);
        unitLabels[1] = getString(R.string.str_kb);
        unitLabels[2] = getString(R.string.str_mb);
        unitLabels[3] = getString(R.string.str_gb);
        unitLabels[4] = getString(R.string.str_tb);
        unitLabels[5] = getString(R.string.str_pb);
        
		// Seeded with the clock, so request ids differ between launches.
		random = new Random();
		random.setSeed(System.currentTimeMillis());

        ipText = (TextView) findViewById(R.id.tv_your_ip);
        ipText.setOnCreateContextMenuListener(this);
		statusText = (TextView) findViewById(R.id.tv_status);
		selectedInfoText = (TextView) findViewById(R.id.tv_selected_info);
		selectedInfoText.setOnClickListener(this);
		selectedInfoText.setText(getString(R.string.str_select_file_plz));
		refreshButton = (MyButton) findViewById(R.id.b_refresh);
		refreshButton.setEnabled(false);
		refreshButton.setOnClickListener(this);
		selectFilesButton = (MyButton) findViewById(R.id.b_select_files);
		selectFilesButton.setOnClickListener(this);
		selectDirButton = (MyButton) findViewById(R.id.b_select_dir);
		selectDirButton.setOnClickListener(this);
		sendButton = (MyButton) findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);
		stopButton = findViewById(R.id.stop_button);
		stopButton.setEnabled(false);
		stopButton.setOnClickListener(this);
		dirPathText = (TextView) findViewById(R.id.et_dir_path);
		dirPathText.setOnClickListener(this);
        recipientIpEdit = (EditText) findViewById(R.id.et_recepient_ip);
        
        // Shrink EditText text on low and medium density screens
        int dpi = getResources().getDisplayMetrics().densityDpi;
		switch(dpi) {
		case DisplayMetrics.DENSITY_LOW:
			recipientIpEdit.setTextSize(recipientIpEdit.getTextSize() - 1);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			recipientIpEdit.setTextSize(recipientIpEdit.getTextSize() - 2);
			break;
		}

		progressBar = (ProgressBar) findViewById(R.id.pb_progress);
		speedUnit = getString(R.string.str_kbsec);
		
		recipientIpEdit.addTextChangedListener(recipientWatcher);
				
        // Save path preference
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Save folder precedence: a fixed fallback, then external storage if mounted, then a
		// stored SavePath preference, which wins if present.
		savePath = "/mnt/sdcard/";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		
		savePath = prefs.getString("SavePath", savePath);
		dirPathText.setText(savePath);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			NetworkAdHelper nah = new NetworkAdHelper(this);
			nah.hideHomeButton();
		}
		
		// This is read before setDefaultValues below, so an unset key falls back to true in code.
		if (prefs.getBoolean("DontSleep", true)) {
			setWakeLockHeld(true);
		}
		
		// With false, only keys that are still unset get defaults, so StartMenu has a value from
		// the prefs XML.
		PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
        String startMenu = prefs.getString("StartMenu", null);
		
		boolean needStart = false;
		// StartMenu decides when to offer the connection dialog: "always", "not_connected" (no
		// hotspot, no ARP peers, and Wi-Fi not connected or connecting), or "turned_off" (Wi-Fi
		// off or not enabling).
		if (startMenu.equals("always")) {
			needStart = true;
		} else if (startMenu.equals("not_connected")) {
			if (getWifiApState() != WifiApState.WIFI_AP_STATE_ENABLED && !hasArpClients()) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifiInfo != null) {
						NetworkInfo.State wifiState = wifiInfo.getState();
						if (wifiState != NetworkInfo.State.CONNECTED && wifiState != NetworkInfo.State.CONNECTING) {
							needStart = true;
						}
					}
				}
			}
		} else if (startMenu.equals("turned_off")) {
			if (!isWifiOn()) {
				needStart = true;
			}
		}
		if (needStart) {
			// The prior Wi-Fi state is saved and restore mode reset before the user's choice can
			// change either.
			saveWifiState();
			wifiRestoreMode = 0;
	        AlertDialog.Builder ad = new AlertDialog.Builder(this);
	        boolean newStyle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	        ad.setItems(
	        	getResources().getStringArray(newStyle ? R.array.menu_start_list_items_v14 : R.array.menu_start_list_items),
	        	new ConnectionChoiceListener(this, newStyle));
	        ad.show();
		}
        
        updateIpDisplay();
        wifiApEnabled = getWifiApState() == WifiApState.WIFI_AP_STATE_ENABLED;
        // Counted as connected only when the hotspot is on and at least one ARP peer shows up.
        wifiConnected = wifiApEnabled && hasArpClients();

        startServer();
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			NetworkAdHelper nah = new NetworkAdHelper(this);
			nah.fetchConnectionInfo();
		}
		
        // Periodic status timer
        statusTimer = new Timer();
		// The first check runs immediately, then every 1500 ms until stopServer cancels the timer.
		statusTimer.schedule(new WifiStateCheckTask(this), 0, 1500);

        isPurchased = checkPurchase(this);
        if (isPurchased) {
			MainActivity.trackEvent(this, "usage", "purchased", "Purchased", null);
        } else {
			MainActivity.trackEvent(this, "usage", "not_purchased", "Not purchased", null);
        }
        // 0 means no stored time; ads are hidden while the current time is before the stored time,
        // or when the app is purchased.
        long adTime = prefs.getLong("Advertisiment", 0);
		if (isPurchased || System.currentTimeMillis() < adTime) {
			showAds = false;
		}
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && adTime != 0 && !isPurchased) {
			// Whole days since the stored time, truncated by integer division; 2.5 days past gives
			// 2, and a time still in the future gives a negative or zero value.
			MainActivity.trackEvent(this, "advertisiment", "days", "Days", (System.currentTimeMillis() - adTime) / 86400000);
		}
        
        Intent i = getIntent();
        String action = i.getAction();
        // Files shared from other apps are added to the selection: one stream for SEND, a list for
        // SEND_MULTIPLE.
        if (action.equals(Intent.ACTION_SEND)) {
        	Uri uri = i.getParcelableExtra(Intent.EXTRA_STREAM);
        	addSharedFile(uri);
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
        	ArrayList<Uri> uris = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        	if (uris != null) {
	        	for (int j = 0; j < uris.size(); j++) {
	            	Uri uri = uris.get(j);
	            	addSharedFile(uri);
	        	}
        	}
        }
        
        // File receiver thread
		if (listenerThread == null) {
			listenerThread = new FileReceiverThread(this);
			listenerThread.start();
		}
        
		// On API 9 and later, the helper handles ads; older versions use the built-in banner,
		// shown only when showAds is true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			NetworkAdHelper nah = new NetworkAdHelper(this);
			nah.loadAd();
		} else {
            View bannerView = findViewById(R.id.internal_banner);
			if (showAds) {
				MainActivity.trackEvent(this, "advertisiment", "ad_old_view", "Old view", null);
				bannerView.setVisibility(View.VISIBLE);
				bannerView.setOnClickListener(new AboutClickListener(this, bannerView));
			} else {
				bannerView.setVisibility(View.GONE);
			}
        }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	switch (v.getId()) {
    	case R.id.tv_your_ip:
    		menu.add(0, 1, 0, getString(R.string.str_refresh_ip));
    		menu.add(0, 2, 0, getString(R.string.str_view_all_ip));
    		break;
    	}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		// WiFi Direct is hidden below API 14, matching the API guards around NetworkAdHelper.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			menu.findItem(R.id.menu_wifi_direct).setVisible(false);
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed other than through exitApp: what onCreate started is released here.
		stopServer();
		// Releasing multicast and the wake lock here covers destruction paths that skip exitApp.
		releaseMulticast();
		setWakeLockHeld(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumed, so the default handling doesn't finish the activity past the question.
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_share:
			startActivity(new Intent(this, ShareActivity.class));
			break;
		case R.id.menu_wifi_direct:
        	Intent cpIntent = new Intent(this, WiFiDirectActivity.class);
        	startActivityForResult(cpIntent, 2);
			break;
		case R.id.menu_exit:
			confirmExit();
			break;
		case R.id.menu_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.menu_settings:
			startActivity(new Intent(this, PrefsActivity.class));
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every resume, paired with the unregister in onPause.
        registerReceiver(connectivityReceiver, intentFilter);
        // Counts are refreshed because the static selection lists may have changed while another
        // screen was in front.
        updateSelectedInfo();
	}

	@Override
	public void onStart() {
	    super.onStart();
	    // Analytics session start and stop follow onStart and onStop.
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Created with the instance, before onCreate attaches it to recipientIpEdit.
	 */
	TextWatcher recipientWatcher = new RecipientIpWatcher(this);
}
