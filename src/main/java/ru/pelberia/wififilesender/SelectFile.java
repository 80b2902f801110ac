/*
 * Lets the user browse folders and pick a single file. onCreate fills the size unit labels from
 * string resources and starts at the directory given by the "path" extra; a file path starts at
 * that file's parent. SetListItems rebuilds the map rows shown through a SimpleAdapter, with ".."
 * first below the root and sizes shown only for files. Tapping a row either moves into a directory
 * and lists it, or returns the chosen file's path as the "name" extra with RESULT_OK.
 */
package ru.pelberia.wififilesender;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SelectFile extends ListActivity {

	private static final String FILENAME = "filename";
	private static final String DESCRIPTION = "description";
	private ArrayList<HashMap<String, String>> items;
	SimpleAdapter adapt;
	private String path;
	/**
	 * Unit labels are indexed by power of 1024, from bytes at index 0 up to index 5, and onCreate
	 * fills them before any listing.
	 */
	String units[] = new String[6];

	/**
	 * Works down from the largest unit to the first power of 1024 that the size reaches, then
	 * rounds; for example, 1536 bytes gives round(1.5)=2 with units[1].
	 */
	String getHumanFilesize(long filesize) {
		int i = units.length - 1;
		while (i >= 0) {
			if (filesize >= Math.pow(1024, i)) {
				return Math.round(filesize / Math.pow(1024, i)) + " " + units[i];
			}
			i--;
		}
		// Reached only for sizes below 1, such as an empty file, which shows "0" with units[0].
		return filesize + " " + units[0];
	}

	void SetListItems() {
		items.clear();
		// Below the root, a ".." row leads to the parent, and it has no description.
		if (path.length() > 1) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(FILENAME, "..");
			items.add(hm);
		}
		File f = new File(path);
		File[] files = f.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				HashMap<String, String> hm = new HashMap<String, String>();
				// Directories are shown with a leading slash
				if (files[i].isDirectory()) {
					// The slash also makes these rows sort ahead of names that begin with a letter
					// or digit, since '/' comes before both.
					hm.put(FILENAME, "/" + files[i].getName());
				} else {
					hm.put(FILENAME, files[i].getName());
					hm.put(DESCRIPTION, getHumanFilesize(files[i].length()));
				}
				items.add(hm);
			}
		}
		// '.' comes before '/', so ".." stays above the directory rows after sorting.
		Collections.sort(items, itemsComparator);
		adapt.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		units[0] = getString(R.string.str_b);
		units[1] = getString(R.string.str_kb);
		units[2] = getString(R.string.str_mb);
		units[3] = getString(R.string.str_gb);
		units[4] = getString(R.string.str_tb);
		units[5] = getString(R.string.str_pb);

		path = getIntent().getStringExtra("path");
		if (path.length() == 0) {
			path = "/";
		} else {
			File f = new File(path);
			if (f == null) {
				path = "/";
			} else {
				// A path that names a file starts the listing in that file's folder.
				if (!f.isDirectory()) {
					path = f.getParent();
				}
			}
		}

		items = new ArrayList<HashMap<String, String>>();

		adapt = new SimpleAdapter(this, items, R.layout.select_file_list_item,
				new String[] { FILENAME, DESCRIPTION }, new int[] {
						R.id.text1, R.id.text2 });
		setListAdapter(adapt);
		getListView().setTextFilterEnabled(true);
		SetListItems();
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Only the ".." row, which exists only below the root, moves up to the parent.
		if (path.length() > 1 && "..".equals(items.get(position).get(FILENAME))) {
			File f = new File(path);
			path = f.getParent();
		} else {
			HashMap<String, String> hm = items.get(position);
			// Directory names already start with "/", so "/sdcard" + "/" + "/Music" gives
			// "/sdcard//Music", and the next line collapses it to "/sdcard/Music".
			path += "/" + hm.get(FILENAME);
			path = path.replaceAll("/+", "/");
		}

		File f = new File(path);

		// Directory rows and ".." relist in place, while any other entry ends the activity with
		// its path.
		if (f.isDirectory()) {
			SetListItems();
		} else {
			Intent intent = new Intent();
			intent.putExtra("name", path);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Orders rows by plain String comparison of their shown names, so the order is case-sensitive,
	 * with upper case before lower case.
	 */
	static Comparator<HashMap<String, String>> itemsComparator = new Comparator<HashMap<String, String>>() {
		public int compare(HashMap<String, String> arg1,
				HashMap<String, String> arg2) {
			String s1 = arg1.get(FILENAME);
			String s2 = arg2.get(FILENAME);
			return s1.compareTo(s2);
		}
	};

}
