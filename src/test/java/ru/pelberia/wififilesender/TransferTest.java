package ru.pelberia.wififilesender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Each test gets fresh source and save folders, which are deleted after it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private MainActivity activity;

    @After
    public void stopApp() {
        AppHost.stop(activity);
    }

    /**
     * Parent folders are created first so nested paths such as "dir/c.txt" can be written.
     */
    private static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Builds the send-multiple intent that another app's share would deliver, with one file URI
     * per file.
     */
    private static Intent share(File... files) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    private static void assertSameBytes(File expected, File actual) throws Exception {
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    /**
     * Closing the socket right after writing makes the receiver see the end of the stream after
     * the given text.
     */
    private static void sendRaw(String stream) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 2904)) {
            socket.getOutputStream().write(stream.getBytes());
        }
    }

    /**
     * Each field is right-aligned to 15 characters. "WiFiFileSender" gains one leading space,
     * "request" gains eight, and id 12345 becomes 000000000012345, which gives 45 characters in
     * all.
     */
    private static void sendPacket(String command, int id) throws Exception {
        sendDatagram(String.format(Locale.ROOT, "%15s%15s%015d", "WiFiFileSender", command, id));
    }

    /**
     * Sends one UDP packet of the text's bytes to loopback port 2904 and does not wait for a
     * reply.
     */
    private static void sendDatagram(String text) throws Exception {
        byte[] data = text.getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 2904));
        }
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /**
     * Returns null before any alert has been shown, so waitFor conditions can call it early.
     */
    private String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void sendsFilesAndAFolderTreeThatArriveAsSent() throws Exception {
        File source = temp.newFolder("source");
        // A fixed seed of 1 makes the 300000 bytes the same on every run.
        byte[] large = new byte[300000];
        new Random(1).nextBytes(large);
        File a = write(new File(source, "a.txt"), "alpha".getBytes());
        File b = write(new File(source, "b.bin"), large);
        File c = write(new File(source, "dir/c.txt"), "gamma".getBytes());
        // An empty subfolder checks that folders without files are still created on the receiving
        // side.
        new File(source, "dir/empty").mkdirs();
        File save = temp.newFolder("save");

        // a and b arrive through a share intent. The installed package gives the app a viewer for
        // folders, which leads to the open-folder offer later.
        activity = AppHost.start(share(a, b));
        PackageInfo viewer = new PackageInfo();
        viewer.packageName = "com.estrongs.android.pop";
        shadowOf(activity.getPackageManager()).installPackage(viewer);
        // A folder record holds the name, size "0" and the parent path.
        MainActivity.selectedDirs.add(new String[] { "dir", "0", source.getPath() });
        activity.savePath = save.getPath();
        List<String> statuses = AppHost.statuses(activity);
        activity.recipientIpEdit.setText("127.0.0.1");
        activity.sendButton.performClick();

        // Both statuses are awaited, because the same activity sends and receives.
        AppHost.waitFor(() -> statuses.contains(string(R.string.str_file_sent)) && statuses.contains(string(R.string.str_file_received)));
        assertSameBytes(a, new File(save, "a.txt"));
        assertSameBytes(b, new File(save, "b.bin"));
        assertSameBytes(c, new File(save, "dir/c.txt"));
        assertTrue(new File(save, "dir/empty").isDirectory());
        // After the transfer, progress is at 100, Send is enabled and Stop is disabled.
        assertEquals(100, activity.progressBar.getProgress());
        assertTrue(activity.sendButton.isEnabled());
        assertFalse(activity.stopButton.isEnabled());
        // The preparing dialog was shown with a maximum of 3 for this selection and was hidden
        // afterwards.
        ProgressDialog preparing = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof ProgressDialog).findFirst().get();
        assertEquals(3, preparing.getMax());
        assertFalse(preparing.isShowing());

        // Several received, and a viewer that opens folders is installed: the app offers the folder
        AppHost.waitFor(() -> string(R.string.open_directory).equals(latestDialogMessage()));
        // Accepting the offer starts an intent of type "resource/folder" on the save folder's URI.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals("resource/folder", folder.getType());
        assertEquals(Uri.fromFile(save), folder.getData());
    }

    @Test
    public void anEmptyFolderArrivesAndTheReceiverTakesTheNextTransfer() throws Exception {
        File source = temp.newFolder("source");
        new File(source, "empty").mkdirs();
        File a = write(new File(source, "a.txt"), "alpha".getBytes());
        File save = temp.newFolder("save");
        activity = AppHost.start();
        activity.savePath = save.getPath();
        List<String> statuses = AppHost.statuses(activity);
        activity.recipientIpEdit.setText("127.0.0.1");

        // The first transfer holds only an empty folder. The test waits until Send is enabled
        // again before it starts the next one.
        MainActivity.selectedDirs.add(new String[] { "empty", "0", source.getPath() });
        activity.sendButton.performClick();
        AppHost.waitFor(() -> statuses.contains(string(R.string.str_file_received)) && activity.sendButton.isEnabled());
        assertTrue(new File(save, "empty").isDirectory());

        MainActivity.selectedDirs.clear();
        // The second transfer checks that the receiver accepts a new connection after the first
        // one has ended.
        MainActivity.selectedFiles.add(new String[] { "a.txt", "5", source.getPath() });
        activity.sendButton.performClick();
        AppHost.waitFor(() -> string(R.string.open_received_file).equals(latestDialogMessage()));
        assertSameBytes(a, new File(save, "a.txt"));

        // One file received: the app offers to open it
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Accepting starts ACTION_VIEW on the received file's URI.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(save, "a.txt")), view.getData());
    }

    @Test
    public void anIpRecordFillsAnEmptyRecipientAndReplacesOneOnlyWithOverwrite() throws Exception {
        activity = AppHost.start();
        List<String> statuses = AppHost.statuses(activity);
        String ipReceived = string(R.string.str_ip_received);

        // The first record, without overwrite, fills the empty recipient field with 127.0.0.2.
        new SendDataThread(activity, "127.0.0.2", "127.0.0.1", false).start();
        AppHost.waitFor(() -> statuses.contains(ipReceived));
        assertEquals("127.0.0.2", activity.recipientIpEdit.getText().toString());

        new SendDataThread(activity, "127.0.0.3", "127.0.0.1", false).start();
        AppHost.waitFor(() -> Collections.frequency(statuses, ipReceived) == 2);
        assertEquals("127.0.0.2", activity.recipientIpEdit.getText().toString());

        // With overwrite set, the same record replaces the field.
        new SendDataThread(activity, "127.0.0.3", "127.0.0.1", true).start();
        AppHost.waitFor(() -> Collections.frequency(statuses, ipReceived) == 3);
        assertEquals("127.0.0.3", activity.recipientIpEdit.getText().toString());
    }

    @Test
    public void discoveryAnswersNotifyAndRequestAndDropsItsOwnPackets() throws Exception {
        activity = AppHost.start();
        List<String> statuses = AppHost.statuses(activity);
        // Refresh stays disabled until a peer answer has arrived.
        assertFalse(activity.refreshButton.isEnabled());

        // Packets of another layout are dropped, and the ones after them still answered
        sendDatagram("short");
        sendDatagram(String.format(Locale.ROOT, "%15s%15s%15s", "WiFiFileSender", "notify", "twelve"));
        sendPacket("request", activity.requestId);
        sendPacket("notify", 12345);
        AppHost.waitFor(() -> statuses.contains(string(R.string.str_ip_received)));
        assertEquals("127.0.0.1", activity.recipientIpEdit.getText().toString());
        assertTrue(activity.refreshButton.isEnabled());

        // A request replaces the recipient, and its answer asks for this device's address in return
        String ownAddress = activity.ipText.getText().toString();
        // The test waits until the recipient field holds the device's own address text.
        sendPacket("request", 12345);
        AppHost.waitFor(() -> activity.recipientIpEdit.getText().toString().equals(ownAddress));

        // Refresh sends a request with this activity's requestId. The log under the app's tag is
        // searched for a line ending in those exact 45 characters.
        String ownRequest = String.format(Locale.ROOT, "%15s%15s%015d", "WiFiFileSender", "request", activity.requestId);
        activity.refreshButton.performClick();
        AppHost.waitFor(() -> ShadowLog.getLogsForTag("WiFiFileSender").stream().anyMatch(log -> log.msg.endsWith(": " + ownRequest)));
    }

    @Test
    public void anUnreachableRecipientShowsTheErrorDialog() throws Exception {
        activity = AppHost.start();
        // Closing the server socket makes the connection to loopback refused.
        activity.serverSocket.close();
        MainActivity.selectedFiles.add(new String[] { "a.txt", "5", temp.getRoot().getPath() });
        activity.recipientIpEdit.setText("127.0.0.1");
        activity.sendButton.performClick();
        // The test waits for an error message containing "(2)" and then checks that the refusal
        // text is in it.
        AppHost.waitFor(() -> latestDialogMessage() != null && latestDialogMessage().contains("(2)"));
        assertTrue(latestDialogMessage().contains("Connection refused"));
    }

    @Test
    public void theReceiverRefusesOldVersionsPathsOutsideTheSaveFolderAndUnmountedStorage() throws Exception {
        File save = temp.newFolder("save");
        activity = AppHost.start();
        activity.savePath = save.getPath();
        List<String> statuses = AppHost.statuses(activity);

        // A version 2.0 header brings up the old-version dialog.
        sendRaw("Version:2.0\nTotal:0\n\n");
        AppHost.waitFor(() -> string(R.string.str_old_version).equals(latestDialogMessage()));

        // The directory "../evil" and the file's directory "../outside" point above savePath.
        // Neither is created, and the save folder stays empty.
        sendRaw("Version:3.0\nTotal:1\n\nType:directory\nDirectory:../evil\n\nType:file\nSize:1\nName:evil\nDirectory:../outside\n\nX");
        AppHost.waitFor(() -> statuses.contains(string(R.string.str_file_not_received)));
        assertEquals(0, save.list().length);
        assertFalse(new File(temp.getRoot(), "evil").exists());
        assertFalse(new File(temp.getRoot(), "outside").exists());

        // With storage unmounted, even a valid header with no items is refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        sendRaw("Version:3.0\nTotal:0\n\n");
        AppHost.waitFor(() -> string(R.string.str_not_mounted).equals(latestDialogMessage()));
    }

    @Test
    public void stopClosesTheOpenTransfersWhileReceivingAndWhileSending() throws Exception {
        activity = AppHost.start();
        List<String> statuses = AppHost.statuses(activity);
        try (Socket peer = new Socket("127.0.0.1", 2904)) {
            OutputStream output = peer.getOutputStream();
            // The header announces 10 items and none follow, so the receiver keeps waiting and
            // Stop becomes enabled.
            output.write("Version:3.0\nTotal:10\n\n".getBytes());
            output.flush();
            AppHost.waitFor(() -> activity.stopButton.isEnabled());

            // Stop closes the receiving connection, so the peer's read returns end of stream, -1.
            activity.stopButton.performClick();
            AppHost.waitFor(() -> statuses.contains(string(R.string.str_canceled)));
            assertEquals(-1, peer.getInputStream().read());
        }

        // A recipient that takes nothing keeps a large file's transfer open until Stop
        AppHost.waitFor(() -> !activity.stopButton.isEnabled());
        statuses.clear();
        // The app's server socket is closed so this test can bind port 2904 itself as a recipient
        // that never reads.
        activity.serverSocket.close();
        // 32 << 20 is 33,554,432 zero bytes.
        File large = write(new File(temp.getRoot(), "large.bin"), new byte[32 << 20]);
        MainActivity.selectedFiles.add(new String[] { "large.bin", String.valueOf(large.length()), temp.getRoot().getPath() });
        activity.recipientIpEdit.setText("127.0.0.1");
        try (ServerSocket recipient = new ServerSocket(2904)) {
            activity.sendButton.performClick();
            try (Socket peer = recipient.accept()) {
                AppHost.waitFor(() -> activity.stopButton.isEnabled() && statuses.contains(string(R.string.str_sending)));
                activity.stopButton.performClick();
                AppHost.waitFor(() -> statuses.contains(string(R.string.str_canceled)) && !activity.stopButton.isEnabled());
                // Stop closes requestSocket, the sending connection.
                assertTrue(activity.requestSocket.isClosed());
            }
        }
    }
}
