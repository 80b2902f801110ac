/*
 * Gives tests a started MainActivity and a way to wait on its background work. start builds and
 * resumes the activity and blocks until discovery and the server are up, waitFor alternates
 * pumping the main looper with short sleeps, and exits installs a security manager for the
 * duration of one action. stop must run after each started activity, since otherwise the timer and
 * sockets are left open across tests.
 */
package ru.pelberia.wififilesender;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import android.text.Editable;
import android.text.TextWatcher;

import java.io.Closeable;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Does the host's part for the tests: starts MainActivity as the launcher does, keeps the main looper
 * running while its threads work, and runs the app's own exit with System.exit refused.
 */
public final class AppHost {
    /** The last started MainActivity's controller, to take it through its lifecycle as Android does. */
    static ActivityController<MainActivity> controller;

    static MainActivity start(Intent intent) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The selections are static, so they are emptied to keep one test's picks out of the next.
        MainActivity.selectedFiles.clear();
        MainActivity.selectedDirs.clear();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity activity = controller.get();
        // Returns only once the discovery timer and the second multicast socket exist and the
        // status reads server running, so tests start from a ready screen.
        waitFor(() -> activity.discoveryTimer != null && activity.multicastSocket2 != null
                && activity.statusText.getText().toString().equals(activity.getString(R.string.str_server_running)));
        return activity;
    }

    static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Every status text shown from now on, in order. */
    static List<String> statuses(MainActivity activity) {
        final List<String> shown = new CopyOnWriteArrayList<String>();
        activity.statusText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged records, giving one entry per change with the final text.
                shown.add(s.toString());
            }
        });
        return shown;
    }

    public static void waitFor(BooleanSupplier condition) {
        // Fifteen seconds of wall-clock time; each pass first runs everything posted to the main
        // looper, so callbacks from worker threads are delivered before the condition is checked.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what may end in System.exit; returns whether it tried to exit. */
    static boolean exits(Runnable action) {
        // checkPermission allows everything so that installing and removing this manager succeed;
        // only checkExit throws, turning System.exit into a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Also runs posted work, since an exit may be posted rather than immediate.
            shadowOf(Looper.getMainLooper()).idle();
            return false;
        } catch (SecurityException exit) {
            return true;
        } finally {
            // Removed in finally so that a failing action doesn't leave exits refused for later
            // tests.
            System.setSecurityManager(null);
        }
    }

    /** The app's exit, then what the process's end would close: discovery's timer and sockets. */
    static void stop(MainActivity activity) {
        // The exit's outcome is ignored; the fields are closed in either case, and close skips a
        // null socket.
        exits(activity::exitApp);
        activity.discoveryTimer.cancel();
        close(activity.multicastSocket);
        close(activity.multicastSocket2);
    }

    static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
