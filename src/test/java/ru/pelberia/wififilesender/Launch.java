/*
 * Not an assertion test: its one method runs the app for a while and reports what the screen
 * shows, so it passes unless something throws.
 */
package ru.pelberia.wififilesender;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start, with Robolectric as Android's host: mvn test -Dtest=Launch [-Dseconds=N] [-Dfiles=a,b].
 * Mounts external storage, creates MainActivity from a launcher intent or, with files, from ACTION_SEND /
 * ACTION_SEND_MULTIPLE carrying their file URIs as a sharing app sends them, resumes it and keeps the main
 * looper running for the given seconds, printing the screen's texts each time they change.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String files = System.getProperty("files", "");
        if (!files.isEmpty()) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            // String.split drops trailing empty strings, so a trailing comma adds no URI.
            for (String path : files.split(",")) {
                uris.add(Uri.fromFile(new File(path)));
            }
            intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("*/*");
            if (uris.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Integer.getInteger reads the seconds system property and falls back to 10 when it is
        // unset or not a number; for example, -Dseconds=30 runs for 30000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 10);
        String shown = "";
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 100 ms and runs whatever falls due, while the
            // real sleep below gives the app's worker threads time, so both posted and threaded
            // work progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String screen = "IP: " + activity.ipText.getText() + " | Status: " + activity.statusText.getText()
                    + " | Recipient: " + activity.recipientIpEdit.getText() + " | " + activity.selectedInfoText.getText()
                    + " | Save to: " + activity.dirPathText.getText();
            // Printing only on change keeps the output to one line per distinct screen state.
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
            Thread.sleep(100);
        }
    }
}
