/*
 * Browses folders in a list and returns one picked name. The names list backs the adapter. current
 * is the folder on screen, and showFolder rebuilds names from it in place. A tap moves current and
 * rebuilds the list; a long tap ends the activity with the result.
 */
package ru.pelberia.exfilepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks one entry, starting at the StartDirectory extra; ViewType 2 lists folders only. A tap opens a
 * folder ("..", the first row, goes up), a long tap picks the entry and returns it as an
 * ExFilePickerParcelObject under that class's canonical name.
 */
public class ExFilePickerActivity extends ListActivity implements AdapterView.OnItemLongClickListener {
    /**
     * The adapter's backing list: showFolder changes it in place and then notifies the adapter, so
     * the adapter never needs to be replaced.
     */
    private final ArrayList<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private File current;
    private boolean foldersOnly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The StartDirectory extra is required, because new File(null) throws
        // NullPointerException.
        current = new File(getIntent().getStringExtra("StartDirectory"));
        foldersOnly = getIntent().getIntExtra("ViewType", 0) == 2;
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(this);
        showFolder();
    }

    private void showFolder() {
        names.clear();
        // listFiles gives null for a folder it can't read, which shows as an empty listing with
        // only "..".
        File[] files = current.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() || !foldersOnly) {
                    names.add(file.getName());
                }
            }
        }
        // Sorting happens before ".." is added, so ".." stays in row 0; String order puts upper
        // case first, so "Zeta" comes before "alpha".
        Collections.sort(names);
        // A root folder has no parent, so it gets no ".." row.
        if (current.getParentFile() != null) {
            names.add(0, "..");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String name = names.get(position);
        File file = name.equals("..") ? current.getParentFile() : new File(current, name);
        // A tapped entry that is not a folder does nothing.
        if (file.isDirectory()) {
            current = file;
            showFolder();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String name = names.get(position);
        if (name.equals("..")) {
            // Returning false leaves the long tap unconsumed, so ".." can never be picked.
            return false;
        }
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(name);
        Intent result = new Intent();
        result.putExtra(ExFilePickerParcelObject.class.getCanonicalName(),
                new ExFilePickerParcelObject(current.getAbsolutePath() + "/", picked, 1));
        setResult(RESULT_OK, result);
        finish();
        return true;
    }
}
