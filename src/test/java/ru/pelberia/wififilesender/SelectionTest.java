/*
 * Drives the app's file-selection screens under Robolectric. MainActivity opens ManageFiles for
 * result with request code 0, and the tests feed ManageFiles the results of the system picker and
 * of SelectDir. They then hand its result back to MainActivity through returnToMain.
 * MainActivity.selectedFiles and selectedDirs are static lists shared by both screens, so rows a
 * test adds directly appear when ManageFiles opens, and removals made there show up in those
 * lists. Files are written under Robolectric's external storage so their URIs and stored parent
 * paths resolve, and some tests run the real receiver over loopback to check that the chosen items
 * arrive.
 */
package ru.pelberia.wififilesender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.timroes.android.listview.EnhancedListView;
import ru.pelberia.exfilepicker.ExFilePickerActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    /**
     * Tests that need a start intent replace this instance, so stopApp always stops the activity
     * that is current at the end.
     */
    private MainActivity activity;
    /**
     * The folder that selected-file records in these tests use as their parent path.
     */
    private File storage;

    @Before
    public void startApp() {
        activity = AppHost.start();
        storage = Environment.getExternalStorageDirectory();
    }

    @After
    public void stopApp() {
        AppHost.stop(activity);
    }

    /**
     * Parent folders are created first because paths such as "photos/one.jpg" nest. The text's
     * bytes are written as they are, so "alpha" gives a 5-byte file that the size column later
     * shows as 5.
     */
    private File write(String path, String text) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** Opens ManageFiles the way the select-files button does. */
    private ManageFiles openManageFiles() {
        activity.selectFilesButton.performClick();
        // Robolectric records started activities rather than running them, so the recorded intent
        // is checked for request code 0 and then launched by hand.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        return Robolectric.buildActivity(ManageFiles.class, started.intent).setup().get();
    }

    /** Hands ManageFiles' result back to MainActivity, as Android does when it closes. */
    private void returnToMain(ManageFiles manage) {
        // Delivers the result code and intent that ManageFiles set before finishing to
        // MainActivity's onActivityResult. Callers finish or send first, so that a result has been
        // set.
        shadowOf(activity).receiveResult(new Intent(activity, ManageFiles.class),
                shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
    }

    /**
     * Adapter rows are maps keyed "filename". Folder rows carry a leading slash, as the expected
     * "/photos" shows.
     */
    private static List<String> names(ManageFiles manage) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < manage.adapter.getCount(); i++) {
            names.add((String) ((java.util.Map) manage.adapter.getItem(i)).get("filename"));
        }
        return names;
    }

    @Test
    public void manageFilesListsTheFilesSharedToTheApp() throws Exception {
        // The activity from startApp is stopped so that a new one can start with a share intent
        // that carries two file URIs.
        AppHost.stop(activity);
        ArrayList<Uri> uris = new ArrayList<Uri>(Arrays.asList(Uri.fromFile(write("b.txt", "beta")), Uri.fromFile(write("a.txt", "alpha"))));
        activity = AppHost.start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        ManageFiles manage = openManageFiles();
        // The files are shared in the order b, a but listed as a, b, so the list is sorted by
        // name.
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(manage));
        // "alpha" is 5 bytes, so the first row's size reads 5 followed by the bytes unit string.
        assertEquals("5 " + activity.getString(R.string.str_b), ((java.util.Map) manage.adapter.getItem(0)).get("size"));
    }

    @Test
    public void filesComeFromThePickerAsClipDataOrAsOneUri() throws Exception {
        ManageFiles manage = openManageFiles();
        // Add files must launch ACTION_GET_CONTENT with multiple selection allowed.
        manage.findViewById(R.id.b_add_files).performClick();
        Intent picker = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Several picks come back as ClipData with one item per URI, and both URIs become rows.
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(write("a.txt", "alpha")));
        clip.addItem(new ClipData.Item(Uri.fromFile(write("b.txt", "beta"))));
        several.setClipData(clip);
        shadowOf(manage).receiveResult(picker, Activity.RESULT_OK, several);
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(manage));

        // A single pick comes back as the intent's data instead, and it is appended after the
        // earlier rows.
        shadowOf(manage).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(write("c.txt", "gamma"))));
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names(manage));
        // Each selected file is stored as its name, its size in bytes as a string and its parent
        // folder; "gamma" gives 5.
        assertArrayEquals(new String[] { "c.txt", "5", storage.getPath() }, (String[]) MainActivity.selectedFiles.get(2));

        manage.finish();
        returnToMain(manage);
        // The info text is formatted with 3 files and 0 folders after returning to MainActivity.
        assertEquals(activity.getString(R.string.str_choosed_info, 3, 0), activity.selectedInfoText.getText().toString());
    }

    @Test
    public void aFolderFromSelectDirIsSentAndArrivesAsAFolder() throws Exception {
        write("photos/one.jpg", "jpeg");
        // The save folder is under the cache dir, and the recipient is loopback, so this one app
        // is both the sender and the receiver.
        File save = new File(activity.getCacheDir(), "save");
        save.mkdirs();
        activity.savePath = save.getPath();
        activity.recipientIpEdit.setText("127.0.0.1");

        ManageFiles manage = openManageFiles();
        manage.findViewById(R.id.b_add_folder).performClick();
        Intent selectDirIntent = shadowOf(manage).getNextStartedActivity();
        SelectDir selectDir = Robolectric.buildActivity(SelectDir.class, selectDirIntent).setup().get();
        ListView dirs = selectDir.getListView();
        // Row 0 is clicked first, then the row for "photos", whose position is offset by one
        // because the list holds one row ahead of the entries of mStrings.
        dirs.performItemClick(null, 0, 0);
        dirs.performItemClick(null, 1 + selectDir.mStrings.indexOf("photos"), 0);
        selectDir.findViewById(R.id.b_ok).performClick();
        // SelectDir's result goes to ManageFiles, which lists the folder as "/photos".
        shadowOf(manage).receiveResult(selectDirIntent, shadowOf(selectDir).getResultCode(), shadowOf(selectDir).getResultIntent());
        assertEquals(Arrays.asList("/photos"), names(manage));

        // The status list is taken before sending, so it collects the messages of this transfer.
        List<String> statuses = AppHost.statuses(activity);
        manage.findViewById(R.id.b_send).performClick();
        // Send finishes ManageFiles, and the transfer starts only once MainActivity receives its
        // result.
        assertTrue(manage.isFinishing());
        returnToMain(manage);
        // The transfer runs off the test thread, so the test polls until the received status
        // appears.
        AppHost.waitFor(() -> statuses.contains(activity.getString(R.string.str_file_received)));
        // The folder's tree is recreated under savePath with the same relative path.
        assertEquals("jpeg", new String(Files.readAllBytes(new File(save, "photos/one.jpg").toPath())));
    }

    @Test
    public void aSwipeAndTheContextMenuRemoveTheirRows() throws Exception {
        // Rows are put straight into the static lists, and ManageFiles lists folders before files.
        MainActivity.selectedFiles.add(new String[] { "a.txt", "5", storage.getPath() });
        MainActivity.selectedFiles.add(new String[] { "b.txt", "4", storage.getPath() });
        MainActivity.selectedDirs.add(new String[] { "photos", "0", storage.getPath() });
        ManageFiles manage = openManageFiles();
        assertEquals(Arrays.asList("/photos", "a.txt", "b.txt"), names(manage));
        EnhancedListView list = (EnhancedListView) manage.findViewById(R.id.lv_files);

        // Child 0 is the /photos row, so child 1 is a.txt.
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A press at the row's left edge and a release near its right edge 100 ms later form a
        // horizontal swipe that EnhancedListView treats as a dismissal of that row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        assertEquals(Arrays.asList("/photos", "b.txt"), names(manage));

        // A long press on the folder row opens its context menu, and the first item removes the
        // row.
        list.showContextMenuForChild(list.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Arrays.asList("b.txt"), names(manage));
        // The removals also reach the static lists, which leaves b.txt at index 0.
        assertEquals(0, MainActivity.selectedDirs.size());
        assertEquals("b.txt", ((String[]) MainActivity.selectedFiles.get(0))[0]);
    }

    @Test
    public void clearAsksThenEmptiesBothListsAndAnEmptySelectionIsNotSent() {
        MainActivity.selectedFiles.add(new String[] { "a.txt", "5", storage.getPath() });
        MainActivity.selectedDirs.add(new String[] { "photos", "0", storage.getPath() });
        ManageFiles manage = openManageFiles();
        manage.findViewById(R.id.b_clear).performClick();
        // Clear first asks for confirmation; only the positive button empties the lists.
        assertEquals(manage.getString(R.string.clear_question), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the adapter is empty, then checks that both static lists are empty as well.
        AppHost.waitFor(() -> manage.adapter.getCount() == 0);
        assertEquals(0, MainActivity.selectedFiles.size() + MainActivity.selectedDirs.size());

        activity.recipientIpEdit.setText("127.0.0.1");
        manage.findViewById(R.id.b_send).performClick();
        returnToMain(manage);
        // With nothing selected and a recipient set, send shows the empty-list toast instead of
        // transferring.
        assertEquals(activity.getString(R.string.str_empty_files_list), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSaveFolderPickerReturnsALongTappedFolderWhereFilesThenArrive() throws Exception {
        // A nested folder and a plain file are created, and the picker's two rows show that the
        // file is left out.
        new File(storage, "Downloads/sub").mkdirs();
        write("note.txt", "not a folder");
        activity.selectDirButton.performClick();
        // The save-folder button shows a long-click hint and starts the picker with request code
        // 1.
        assertEquals(activity.getString(R.string.str_use_long_click), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        ExFilePickerActivity picker = Robolectric.buildActivity(ExFilePickerActivity.class, started.intent).setup().get();
        ListView list = picker.getListView();
        assertEquals(Arrays.asList("..", "Downloads"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        assertEquals(2, list.getCount());

        // Tapping Downloads enters it, tapping ".." goes back up, and a long tap on row 1 picks
        // Downloads itself and finishes the picker.
        list.performItemClick(null, 1, 0);
        assertEquals(Arrays.asList("..", "sub"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        list.performItemClick(null, 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        String downloads = storage.getAbsolutePath() + "/Downloads";
        // The chosen path is shown on screen and stored under the "SavePath" preference.
        assertEquals(downloads, activity.dirPathText.getText().toString());
        assertEquals(downloads, PreferenceManager.getDefaultSharedPreferences(activity).getString("SavePath", null));
        List<String> statuses = AppHost.statuses(activity);
        try (Socket peer = new Socket("127.0.0.1", 2904)) {
            // A hand-built stream: a header with the version and a total of 1, an empty line, then
            // a file block with type, size 1, name, directory and an empty line, followed by the
            // single byte "X".
            peer.getOutputStream().write("Version:3.0\nTotal:1\n\nType:file\nSize:1\nName:x\nDirectory:/\n\nX".getBytes());
        }
        AppHost.waitFor(() -> statuses.contains(activity.getString(R.string.str_file_received)));
        // The receiver writes into the folder that was just picked.
        assertTrue(new File(downloads, "x").exists());
    }

    @Test
    public void selectFileListsAFolderAndReturnsATappedFile() throws Exception {
        // docs holds one file and one subfolder.
        File file = write("docs/x.txt", "text");
        new File(storage, "docs/d").mkdirs();
        SelectFile select = Robolectric.buildActivity(SelectFile.class,
                new Intent(activity, SelectFile.class).putExtra("path", file.getParent())).setup().get();
        ListView list = select.getListView();
        // Three rows, with the file last at position 2.
        assertEquals(3, list.getCount());
        assertEquals("x.txt", ((java.util.Map) list.getItemAtPosition(2)).get("filename"));
        list.performItemClick(null, 2, 0);
        assertTrue(select.isFinishing());
        // The "name" extra carries the tapped file's full path.
        assertEquals(file.getPath(), shadowOf(select).getResultIntent().getStringExtra("name"));
    }
}
