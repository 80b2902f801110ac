/*
 * Shows the shared MainActivity.selectedDirs and selectedFiles as one sorted list, and lets the
 * user add, remove or clear entries. Each entry is a String[] {name, size, parent}. Each row map
 * keeps a reference to that same array under "entry", so removeItem can find it in the shared
 * lists again. Every change ends in refreshList, which rebuilds the rows from the shared lists.
 */
package ru.pelberia.wififilesender;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import de.timroes.android.listview.EnhancedListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Shows MainActivity.selectedFiles and MainActivity.selectedDirs, adds and removes entries, and returns
 * "send" when the user wants to send them. Folders are shown with a leading slash, as in SelectFile.
 */
public class ManageFiles extends Activity implements View.OnClickListener {
    /**
     * One map per visible row, with "entry" (the array itself), "filename" and, for files only,
     * "size".
     */
    final ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    SimpleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_files);
        EnhancedListView list = (EnhancedListView) findViewById(R.id.lv_files);
        adapter = new SimpleAdapter(this, items, R.layout.select_file_list_item,
                new String[] { "filename", "size" }, new int[] { R.id.text1, R.id.text2 });
        list.setAdapter(adapter);
        list.setDismissCallback(new ListItemDismissCallback(this));
        // A swipe removes a row through ListItemDismissCallback; the context menu below offers a
        // removal too.
        list.enableSwipeToDismiss();
        registerForContextMenu(list);
        findViewById(R.id.b_add_files).setOnClickListener(this);
        findViewById(R.id.b_add_folder).setOnClickListener(this);
        findViewById(R.id.b_clear).setOnClickListener(this);
        findViewById(R.id.b_send).setOnClickListener(new SendResultClickListener(this));
        // However it closes, MainActivity then shows the new counts
        setResult(RESULT_OK);
        refreshList();
    }

    /**
     * {name, size in bytes, parent folder}, the form FileSendThread reads.
     */
    private static String[] entryOf(String path) {
        File from = new File(path);
        // File.length() is 0 for a path that doesn't exist, and getParent is null for a path with
        // no parent folder.
        return new String[] { from.getName(), String.valueOf(from.length()), from.getParent() };
    }

    void addFile(String path) {
        MainActivity.selectedFiles.add(entryOf(path));
    }

    void removeItem(int position) {
        // List.remove compares with equals, and arrays are equal only to themselves, so only this
        // exact array is removed; the files list is tried first, then the folders.
        Object entry = items.get(position).get("entry");
        if (!MainActivity.selectedFiles.remove(entry)) {
            MainActivity.selectedDirs.remove(entry);
        }
        refreshList();
    }

    void refreshList() {
        items.clear();
        // Folders are added first, but the sort that follows decides the final order.
        addItems(MainActivity.selectedDirs, true);
        addItems(MainActivity.selectedFiles, false);
        Collections.sort(items, new FileNameComparator());
        adapter.notifyDataSetChanged();
    }

    private void addItems(List entries, boolean dirs) {
        for (Object entry : entries) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            String[] fields = (String[]) entry;
            item.put("entry", entry);
            // Folders get a leading slash and no "size" key.
            item.put("filename", dirs ? "/" + fields[0] : fields[0]);
            if (!dirs) {
                // Reads back the size string that entryOf stored; a non-numeric value would throw
                // NumberFormatException here.
                item.put("size", MainActivity.formatSize(Long.parseLong(fields[1])));
            }
            items.add(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.b_add_files:
            Intent filesIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any openable file type; EXTRA_ALLOW_MULTIPLE lets the picker return several files,
            // and request code 0 picks the file branch in onActivityResult.
            filesIntent.setType("*/*");
            filesIntent.addCategory(Intent.CATEGORY_OPENABLE);
            filesIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(filesIntent, 0);
            break;
        case R.id.b_add_folder:
            Intent dirIntent = new Intent(this, SelectDir.class);
            // Request code 1; SelectDir starts at external storage and returns the chosen folder
            // in its "name" extra.
            dirIntent.putExtra("path", Environment.getExternalStorageDirectory().getAbsolutePath());
            startActivityForResult(dirIntent, 1);
            break;
        case R.id.b_clear:
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setMessage(R.string.clear_question);
            ad.setTitle(R.string.app_name);
            ad.setPositiveButton(android.R.string.yes, new ClearConfirmListener(this));
            // A null listener lets "no" just close the dialog.
            ad.setNegativeButton(android.R.string.no, null);
            ad.show();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or one with no data returns early, with no refresh.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 0) {
            // Several files come back as ClipData, one as the result's data URI
            if (!new ClipDataHandler(this).handleClipData(data)) {
                // A path that can't be resolved comes back empty or null and is skipped.
                String path = MainActivity.getPathFromUri(this, data.getData());
                if (!TextUtils.isEmpty(path)) {
                    addFile(path);
                }
            }
        } else {
            // Any request code other than 0 is taken as a folder result.
            MainActivity.selectedDirs.add(entryOf(data.getStringExtra("name")));
        }
        refreshList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // The position is captured when the menu opens, so the listener removes the row that was
        // long-pressed.
        menu.add(R.string.remove).setOnMenuItemClickListener(new MenuItemClickListener(this, position));
    }
}
