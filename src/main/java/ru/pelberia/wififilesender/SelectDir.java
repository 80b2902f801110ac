/*
 * Lets the user walk the directory tree and pick a folder. The starting path comes from the "path"
 * intent extra, and an empty value means the root. A list header holds an up button and an OK
 * button, and the list shows only the subdirectories of the current path. Tapping a row moves into
 * that folder, up moves to the parent, and OK returns the current path as the "name" extra with
 * RESULT_OK.
 */
package ru.pelberia.wififilesender;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class SelectDir extends ListActivity {

	/**
	 * The adapter is built on this list, so SetListItems fills it directly and then has the
	 * adapter sort and redraw it.
	 */
	ArrayList<String> mStrings = new ArrayList<String>();
	ArrayAdapter<String> adapt;
	public String path;
    Button b_up;

    View.OnClickListener onclicklistener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.b_up:
                // Up is disabled at "/", so this step only runs from a deeper path; for example,
                // "/sdcard/Music" becomes "/sdcard".
                File f = new File(path);
                path = f.getParent();
                SetListItems();
                break;
            case R.id.b_ok:
                Intent intent = new Intent();
                intent.putExtra("name", path);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    };
    
    void SetListItems() {
    	// Only the root "/" has length 1, so this disables up exactly at the root.
    	b_up.setEnabled(path.length() > 1);
    	File f = new File(path);
    	// Clearing through the adapter also empties mStrings, because the adapter was built on
    	// that list.
    	adapt.clear();
        // listFiles gives null for a path it cannot list, and then the list stays empty.
        File[] files = f.listFiles();
    	if (files != null) for (int i = 0; i < files.length; i++) {
    		if (files[i].isDirectory()) {
    			mStrings.add(files[i].getName());
    		}
    	}
    	// A null comparator sorts the names in their natural String order.
    	adapt.sort(null);
    	adapt.notifyDataSetChanged();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		path = getIntent().getStringExtra("path");
		if (path.length() == 0) path = "/";
		
		ListView list = getListView();
		View header = getLayoutInflater().inflate(
		        R.layout.select_dir_header, null);
		list.addHeaderView(header);
		
		b_up = (Button) header.findViewById(R.id.b_up);
		b_up.setOnClickListener(onclicklistener);
		header.findViewById(R.id.b_ok).setOnClickListener(onclicklistener);

		adapt = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mStrings);
		setListAdapter(adapt);
		list.setTextFilterEnabled(true);
		SetListItems();
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The header view takes position 0, and a tap on it outside its buttons changes nothing.
		if (position == 0) return;
		// At the root this builds "//sdcard", which the next line collapses to "/sdcard".
		path += "/" + mStrings.get(position-1);
		path = path.replaceAll("/+", "/");
		SetListItems();
	}
}
