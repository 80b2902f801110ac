/*
 * Exercises MainActivity end to end under Robolectric: each test starts a fresh activity through
 * AppHost, acts on it as a user or the system would, and checks views, dialogs, started intents,
 * preferences, the Wi-Fi shadow and the wake lock. Preferences are written before start because
 * the activity reads them while starting. stopApp closes the timer and sockets after every test.
 */
package ru.pelberia.wififilesender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Every test sets this, since stopApp passes it to AppHost.stop after each one.
     */
    private MainActivity activity;

    @After
    public void stopApp() {
        AppHost.stop(activity);
    }

    /**
     * The default preferences file, the same one PrefsActivity's settings land in, as the settings
     * test relies on.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * String.valueOf turns a missing message into the text null instead of throwing.
     */
    private static String latestDialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void theScreenShowsItsAddressTheServerAndTheSelection() throws Exception {
        activity = AppHost.start();
        String ip = activity.ipText.getText().toString();
        // The shown address must belong to one of this machine's network interfaces.
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));
        assertEquals(activity.getString(R.string.str_server_running), activity.statusText.getText().toString());
        assertEquals(activity.getString(R.string.str_choosed_info, 0, 0), activity.selectedInfoText.getText().toString());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), activity.dirPathText.getText().toString());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(activity.stopButton.isEnabled());

        // The refresh button follows the recipient field
        assertFalse(activity.refreshButton.isEnabled());
        activity.recipientIpEdit.setText("127.0.0.1");
        assertTrue(activity.refreshButton.isEnabled());
        activity.recipientIpEdit.setText("");
        assertFalse(activity.refreshButton.isEnabled());

        // Sending with an empty recipient puts str_empty_ip on the field as its error.
        activity.sendButton.performClick();
        assertEquals(activity.getString(R.string.str_empty_ip), activity.recipientIpEdit.getError().toString());
    }

    @Test
    public void theStartMenuChoicesDoWhatTheyName() {
        // With StartMenu set to always, the start menu dialog is showing once start returns.
        prefs().edit().putString("StartMenu", "always").commit();
        activity = AppHost.start();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.menu_start_list_items_v14)),
                Arrays.asList(menu.getItems()));
        ShadowActivity shadow = shadowOf(activity);

        // Item 0 opens WiFiDirectActivity for a result with request code 2, as the options menu
        // does.
        menu.clickOnItem(0);
        ShadowActivity.IntentForResult direct = shadow.getNextStartedActivityForResult();
        assertEquals(WiFiDirectActivity.class.getName(), direct.intent.getComponent().getClassName());
        assertEquals(2, direct.requestCode);

        // Item 1 from Wi-Fi off sets wifiRestoreMode to 1, switches Wi-Fi on and shows the
        // choose-network hint; the hint's positive button leads to the system network picker,
        // which may be started later, hence the wait.
        wifi().setWifiEnabled(false);
        menu.clickOnItem(1);
        assertEquals(1, activity.wifiRestoreMode);
        assertTrue(wifi().isWifiEnabled());
        assertEquals(activity.getString(R.string.suggest_choose_wifi), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadow.getNextStartedActivity().getAction());

        // Without SuggestChooseWiFi no hint follows
        prefs().edit().putBoolean("SuggestChooseWiFi", false).commit();
        // The same dialog remaining the latest proves that item 1 showed nothing new.
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        menu.clickOnItem(1);
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());

        // The hotspot can't be switched on here, as the code says
        menu.clickOnItem(2);
        // Item 2 records mode 2, leaves Wi-Fi off and reports error_ap.
        assertEquals(2, activity.wifiRestoreMode);
        assertFalse(wifi().isWifiEnabled());
        assertEquals(activity.getString(R.string.error_ap), latestDialogMessage());

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 shows no dialog and keeps the mode set by item 2.
        menu.clickOnItem(3);
        assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, activity.wifiRestoreMode);
    }

    @Test
    public void theAddressMenuRefreshesTheAddressAndListsThemAll() throws Exception {
        activity = AppHost.start();
        String ip = activity.ipText.getText().toString();
        // Clearing the text first shows that context item 1 writes the address again.
        activity.ipText.setText("");
        activity.onContextItemSelected(new RoboMenuItem(1));
        assertEquals(ip, activity.ipText.getText().toString());

        activity.onContextItemSelected(new RoboMenuItem(2));
        // Context item 2 lists each address as interface name, colon, space, address.
        String row = NetworkInterface.getByInetAddress(InetAddress.getByName(ip)).getName() + ": " + ip;
        assertTrue(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains(row));
    }

    @Test
    public void optionsMenuItemsOpenWhatTheyName() {
        activity = AppHost.start();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Five items, each checked below by id.
        assertEquals(5, menu.size());
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.menu_share);
        assertEquals(ShareActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_wifi_direct);
        ShadowActivity.IntentForResult direct = shadow.getNextStartedActivityForResult();
        assertEquals(WiFiDirectActivity.class.getName(), direct.intent.getComponent().getClassName());
        assertEquals(2, direct.requestCode);
        shadow.clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_settings);
        assertEquals(PrefsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_exit);
        assertEquals(activity.getString(R.string.exit_question), latestDialogMessage());

        // ShareActivity wraps an ACTION_SEND of the app's own package file in a chooser and
        // finishes right away.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.getApplicationInfo().sourceDir, ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(share.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView aboutText = (TextView) shadowOf(about).getContentView();
        // The about screen's content view is a single TextView holding the app name and version.
        assertEquals(about.getString(R.string.app_name) + " 3.0", aboutText.getText().toString());
    }

    @Test
    public void theSettingsScreenChangesWhatTheAppDoes() throws Exception {
        // Changes made through the settings screen reach the default preferences before the main
        // screen starts and reads them.
        PrefsActivity settings = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("StartMenu")).setValue("always");
        ((CheckBoxPreference) settings.findPreference("ConfirmExit")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("AskToOpen")).setChecked(false);

        activity = AppHost.start();
        AlertDialog startMenu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(startMenu.isShowing());

        // The received file is saved under the cache directory instead of external storage.
        activity.savePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        List<String> statuses = AppHost.statuses(activity);
        // A peer on port 2904 sends a header announcing one one-byte file named x, followed by
        // that byte.
        try (Socket peer = new Socket("127.0.0.1", 2904)) {
            peer.getOutputStream().write("Version:3.0\nTotal:1\n\nType:file\nSize:1\nName:x\nDirectory:/\n\nX".getBytes());
        }
        AppHost.waitFor(() -> statuses.contains(activity.getString(R.string.str_file_received)));
        // With AskToOpen off, no dialog follows the receipt, so the start menu is still the latest
        // one.
        assertSame(startMenu, ShadowAlertDialog.getLatestAlertDialog());

        // With ConfirmExit off, the back key exits at once without a question.
        assertTrue(AppHost.exits(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
    }

    @Test
    public void exitAsksFirstThenRestoresWifiAndReleasesTheWakeLock() {
        // Wi-Fi starts off so that exit has a state to restore after item 1 turns it on.
        wifi().setWifiEnabled(false);
        prefs().edit().putString("StartMenu", "always").commit();
        activity = AppHost.start();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(wifi().isWifiEnabled());

        // A full back press only asks; neither an exit nor a finish happens before the answer.
        assertFalse(AppHost.exits(() -> {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.exit_question), latestDialogMessage());
        // Confirming exits; then Wi-Fi goes back off, the wake lock is released and the activity
        // finishes.
        assertTrue(AppHost.exits(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertFalse(wifi().isWifiEnabled());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyedWithoutExitTheScreenReleasesTheWakeLockDiscoveryAndTheServer() {
        activity = AppHost.start();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Lifecycle teardown alone, without exitApp, must release the wake lock and close both
        // multicast sockets and the server socket; stopApp still runs afterwards on the closed
        // sockets.
        AppHost.controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(activity.multicastSocket.isClosed() && activity.multicastSocket2.isClosed());
        assertTrue(activity.serverSocket.isClosed());
    }

    @Test
    public void aNewHotspotOrReadyStateOrConnectivityChangeUpdatesTheAddressAndRestartsDiscoveryWithOneNotifyTimer() throws Exception {
        activity = AppHost.start();
        String ip = activity.ipText.getText().toString();
        Timer firstTimer = activity.discoveryTimer;
        MulticastSocket first = activity.multicastSocket2;

        // The polling task sees states that differ from the last ones seen
        activity.ipText.setText("");
        activity.wifiApEnabled = true;
        activity.wifiConnected = true;
        AppHost.waitFor(() -> ip.equals(activity.ipText.getText().toString()) && !activity.wifiApEnabled && !activity.wifiConnected
                && first.isClosed() && activity.multicastSocket2 != first && activity.discoveryTimer != firstTimer);

        Timer secondTimer = activity.discoveryTimer;
        MulticastSocket second = activity.multicastSocket2;
        activity.ipText.setText("");
        // A connectivity broadcast triggers the same refresh and restart without any flag change.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor(() -> ip.equals(activity.ipText.getText().toString())
                && second.isClosed() && activity.multicastSocket2 != second && activity.discoveryTimer != secondTimer);

        // The restarts cancelled the older timers: one notify a second is sent, not one per restart
        String notify = String.format(Locale.ROOT, "%15s%15s%015d", "WiFiFileSender", "notify", activity.requestId);
        Supplier<Long> notifies = () -> ShadowLog.getLogsForTag("WiFiFileSender").stream().filter(log -> log.msg.equals(notify)).count();
        long before = notifies.get();
        // At one notify a second, 4 s gives about 4; the range 3 to 5 allows for timer phase,
        // while a leftover timer would roughly double the count.
        Thread.sleep(4000);
        long sent = notifies.get() - before;
        assertTrue(sent + " notifies", sent >= 3 && sent <= 5);
    }

    @Test
    public void anUnpaidStartLoadsTheAdAndAnAdCloseHidesItForAWeek() {
        activity = AppHost.start();
        AdView adView = (AdView) activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals("Ad", adView.getText().toString());

        // Error code 3 is logged by its AdMob name, ERROR_CODE_NO_FILL.
        adView.getAdListener().onAdFailedToLoad(3);
        assertTrue(ShadowLog.getLogsForTag("WiFiFileSender").stream().anyMatch(log -> log.msg.equals("Ad error: ERROR_CODE_NO_FILL")));

        adView.getAdListener().onAdClosed();
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals(activity.getString(R.string.ad_click_message), ShadowToast.getTextOfLatestToast());
        // onAdClosed stores a time one week ahead; a few milliseconds pass before this read, so
        // the gap falls just under 7 days (7 * 86400000 ms) and above 6.
        long week = prefs().getLong("Advertisiment", 0) - System.currentTimeMillis();
        assertTrue(week > 6 * 86400000L && week <= 7 * 86400000L);

        AppHost.stop(activity);
        // After a restart within that week, the ad stays hidden and is not loaded, so its text is
        // empty.
        activity = AppHost.start();
        adView = (AdView) activity.findViewById(R.id.adView);
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals("", adView.getText().toString());
    }

    @Test
    public void theInHouseBannerOpensAboutAndHidesAdsForADay() {
        activity = AppHost.start();
        View banner = activity.findViewById(R.id.internal_banner);
        // The click opens AboutActivity, hides the in-house banner, stores a time up to one day
        // ahead and turns showAds off.
        new AboutClickListener(activity, banner).onClick(banner);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, banner.getVisibility());
        long day = prefs().getLong("Advertisiment", 0) - System.currentTimeMillis();
        assertTrue(day > 0 && day <= 86400000L);
        assertFalse(activity.showAds);
    }
}
